/*
 * Describes the rewrite-formula section of a write-back rule as an entry-based extended-control
 * model. Its multi-row parameter list is taken as JSON from a custom parameter of the form being
 * shown. Its page lock covers the formula entry grid, matching rows twice and binding the
 * delete-formula button. The other methods return constants from WBExtControlConstant, including a
 * prohibit-delete column, which the field-based models leave null.
 */
package kd.bos.designer.botp.extcontrol.model.writeback;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.common.WBRuleFormConst;
import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.designer.botp.extcontrol.common.WBExtControlConstant;
import kd.bos.designer.botp.extcontrol.model.AbstractEntryExtControlModel;
import kd.bos.designer.botp.extcontrol.model.WBViewExtControlModel;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 *   反写规则的反写公式模型
 * </p>
 */
public class RewriteFormulaWBModel extends AbstractEntryExtControlModel implements WBViewExtControlModel, WBRuleFormConst, WBExtControlConstant {
    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.REWRITE_FORMULA_WB;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("反写公式", "RewriteFormulaWBModel_0", "bos-botp-formplugin");
    }

    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        String paramExtclose = (String) formShowParameter.getCustomParam(FORMPARMETER_CUSTOMPARAM_REWRITEFORMUAL_WB);
        if (StringUtils.isBlank(paramExtclose)) {
            return new ExtControlParam();
        } else {
            return SerializationUtils.fromJsonString(paramExtclose, ExtControlParam.class);
        }
    }

    @Override
    protected PageLockModel buildPageLockForMultiSelect(IFormView parentFormView) {
        Set<Integer> rows = matchEntryRow(parentFormView, "entryentity_wb", "wb_id", false);
        Set<Integer> delRows = matchEntryRow(parentFormView, "entryentity_wb", "wb_id", true);

        HashSet<String> buttonNums = SetUtils.hashSet("btndelformula");
        return PageLockModel
                .createInstanceByRows("entryentity_wb", rows, delRows, null, buttonNums, "btndelformula");
    }

    @Override
    public String getGlobalContainer() {
        return GLOBAL_REWRITE_FORMULA;
    }

    @Override
    public String getEntryKey() {
        return ENTRY_REWRITE_FORMULA;
    }

    @Override
    public String getTableColumn4Number() {
        return NUMBER_REWRITE_FORMULA;
    }

    @Override
    public String getTableColumn4Name() {
        return NAME_REWRITE_FORMULA;
    }

    @Override
    public String getTableColumn4EnableEdit() {
        return ENABLE_EDIT_REWRITE_FORMULA;
    }

    @Override
    public String getTableColumn4ProhibitDelete() {
        return PROHIBIT_DELETE_REWRITE_FORMULA;
    }
}

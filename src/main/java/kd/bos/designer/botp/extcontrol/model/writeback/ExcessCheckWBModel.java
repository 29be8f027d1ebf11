/*
 * Describes the excess-check section of a write-back rule for the extended-control framework. It
 * returns an enum tag, a localized title, entry and column keys from WBExtControlConstant, and a
 * fixed list of excess-check fields for multi-row control. Every method is a stateless getter with
 * no side effects.
 */
package kd.bos.designer.botp.extcontrol.model.writeback;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.botp.extcontrol.common.WBExtControlConstant;
import kd.bos.designer.botp.extcontrol.model.AbstractFieldExtControlModel;
import kd.bos.designer.botp.extcontrol.model.WBViewExtControlModel;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.ExtControlParam.Param;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;

/**
 * 反写规则的超额判断模型
 */
public class ExcessCheckWBModel extends AbstractFieldExtControlModel implements WBViewExtControlModel, WBExtControlConstant {

    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.EXCESS_CHECK_WB;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("超额判断", "ExcessCheckWBModel_0", "bos-botp-formplugin");
    }

    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        return new ExtControlParam()
                .addParam(new Param("excesschecktype", ResManager.loadKDString("检查模式", "ExcessCheckWBModel_10",
                        "bos-botp-formplugin")))
                .addParam(new Param("excesscheckconditondesc", ResManager.loadKDString("超额检查条件", "ExcessCheckWBModel_11",
                        "bos-botp-formplugin")))
                .addParam(new Param("excesstypeconditiondesc", ResManager.loadKDString("模式选择条件", "ExcessCheckWBModel_12",
                        "bos-botp-formplugin"))
                )
                .addParam(new Param("excessselecttrue", ResManager.loadKDString("成立模式", "ExcessCheckWBModel_13",
                        "bos-botp-formplugin"))
                )
                .addParam(new Param("excessselectfalse", ResManager.loadKDString("失败模式", "ExcessCheckWBModel_14",
                        "bos-botp-formplugin"))
                )
                .addParam(new Param("excesscheckmessage", ResManager.loadKDString("超额提示", "ExcessCheckWBModel_15",
                        "bos-botp-formplugin"))
                );
    }

    @Override
    public String getEntryKey() {
        return ENTRY_EXCESS_CHECK;
    }

    @Override
    public String getTableColumn4Number() {
        return NUMBER_EXCESS_CHECK;
    }

    @Override
    public String getTableColumn4Name() {
        return NAME_EXCESS_CHECK;
    }

    @Override
    public String getTableColumn4EnableEdit() {
        return ENABLE_EDIT_EXCESS_CHECK;
    }

    @Override
    public String getTableColumn4ProhibitDelete() {
        return null;
    }
}

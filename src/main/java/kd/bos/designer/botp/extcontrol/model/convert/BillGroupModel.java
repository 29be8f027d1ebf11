/*
 * Extension control model for the bill grouping tab. It names that tab and lists the three
 * grouping combos that the multi-select table offers for locking. Its title and column label come
 * from the bos-botp-formplugin resources.
 */
package kd.bos.designer.botp.extcontrol.model.convert;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.botp.extcontrol.model.AbstractFieldExtControlModel;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;

/**
 * @description:分单策略可修改配置参数设计
 */
public class BillGroupModel extends AbstractFieldExtControlModel {

    @Override
    public ExtControlModelEnum getModelEnum() {
        // This enum's type also selects the model's multi-select element when
        // ExtControlCarryDomain carries a rule.
        return ExtControlModelEnum.BILL_GROUP;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("分单策略可修改配置", "BillGroupModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("字段", "BillGroupModel_1", "bos-botp-formplugin");
    }

    @Override
    public String getTabKeyInParentView() {
        // The same key appears in LockRuleHelper's page list, tying this model to the grouping
        // tab.
        return "tbpage_groupby";
    }

    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        // Each Param pairs a control key on the grouping tab with a localized label: the bill
        // grouping combo, the entry row merge combo and the sub-entry row merge combo.
        return new ExtControlParam()
                .addParam(new ExtControlParam.Param("g_billcombo", ResManager.loadKDString("分单策略", "BillGroupModel_10", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("g_entrycombo", ResManager.loadKDString("单据体行合并策略", "BillGroupModel_11", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("g_subentrycombo", ResManager.loadKDString("子单据体行合并策略", "BillGroupModel_12", "bos-botp-formplugin")));
    }
}

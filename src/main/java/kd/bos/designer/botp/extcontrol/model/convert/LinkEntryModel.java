/*
 * Extension control model for the link tab. It names that tab and lists the five link settings
 * that the multi-select table offers for locking: source and target entry keys at main and sub
 * level, and the link record flag.
 */
package kd.bos.designer.botp.extcontrol.model.convert;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.botp.extcontrol.model.AbstractFieldExtControlModel;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;

/**
 * @description:关联主实体可修改配置参数设计
 */
public class LinkEntryModel extends AbstractFieldExtControlModel {

    @Override
    public ExtControlModelEnum getModelEnum() {
        // This enum's type also selects the model's multi-select element when
        // ExtControlCarryDomain carries a rule.
        return ExtControlModelEnum.LINK_ENTRY;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("关联主实体可修改配置", "LinkEntryModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("字段", "LinkEntryModel_1", "bos-botp-formplugin");
    }

    @Override
    public String getTabKeyInParentView() {
        // The same key appears in LockRuleHelper's page list, tying this model to the link tab.
        return "tbpage_link";
    }

    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        // Each Param pairs a control key on the link tab with a label loaded by key from the
        // bos-botp-formplugin resources, so changing a label text means changing the resource, not
        // this code.
        return new ExtControlParam()
                .addParam(new ExtControlParam.Param("fsourceentrykey", ResManager.loadKDString("源单关联主实体", "LinkEntryModel_10", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("fsourcesubentrykey", ResManager.loadKDString("源单关联子实体", "LinkEntryModel_11", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("ftargetentrykey", ResManager.loadKDString("目标单关联主实体", "LinkEntryModel_12", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("ftargetsubentrykey", ResManager.loadKDString("目标单关联子实体", "LinkEntryModel_13", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("flinkrecord", ResManager.loadKDString("记录关联关系", "LinkEntryModel_14", "bos-botp-formplugin")));
    }
}

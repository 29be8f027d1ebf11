/*
 * Describes the basic-information section of a write-back rule for the extended-control framework.
 * It supplies an enum tag, a localized title, container, entry and column keys from
 * WBExtControlConstant, and a fixed list of rule fields offered for multi-row control. Every
 * method is a stateless getter, so instances hold no data and their methods can be called in any
 * order.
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
 * <p>
 *   反写规则的基本信息模型
 * </p>
 */
public class BaseInfoWBModel extends AbstractFieldExtControlModel implements WBViewExtControlModel, WBExtControlConstant {

    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.BASE_INFO_WB;
    }

    @Override
    public String getTitle() {
        // The label is looked up through ResManager by resource key within the bos-botp-formplugin
        // project.
        return ResManager.loadKDString("基本信息", "BaseInfoWBModel_0", "bos-botp-formplugin");
    }


    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        return new ExtControlParam()
                .addParam(new Param("name",
                        ResManager.loadKDString("名称", "BaseInfoWBModel_10",
                                "bos-botp-formplugin")))
                .addParam(new Param("sourceentitynumber", ResManager.loadKDString("上游单", "BaseInfoWBModel_11",
                        "bos-botp-formplugin")))
                .addParam(new Param("targetentitynumber", ResManager.loadKDString("下游单", "BaseInfoWBModel_12",
                        "bos-botp-formplugin")))
                .addParam(new Param("optype", ResManager.loadKDString("反写时机", "BaseInfoWBModel_13",
                        "bos-botp-formplugin"))
                )
                .addParam(new Param("enable", ResManager.loadKDString("启用", "BaseInfoWBModel_14",
                        "bos-botp-formplugin"))
                );
    }

    @Override
    public String getGlobalContainer() {
        return GLOBAL_BASE_INFO;
    }

    @Override
    public String getEntryKey() {
        return ENTRY_BASE_INFO;
    }

    @Override
    public String getTableColumn4Number() {
        return NUMBER_BASE_INFO;
    }

    @Override
    public String getTableColumn4Name() {
        return NAME_BASE_INFO;
    }

    @Override
    public String getTableColumn4EnableEdit() {
        return ENABLE_EDIT_BASE_INFO;
    }

    @Override
    public String getTableColumn4ProhibitDelete() {
        return null;
    }
}

/*
 * Describes the close-source section of a write-back rule for the extended-control framework. It
 * supplies an enum tag, a localized title, entry and column keys from WBExtControlConstant, and a
 * fixed list of close-related fields for multi-row control. All methods are stateless getters.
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
 * 反写规则的关闭源单模型
 */
public class CloseSourceWBModel extends AbstractFieldExtControlModel implements WBViewExtControlModel, WBExtControlConstant {

    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.CLOSE_SOURCE_WB;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("关闭源单", "CloseSourceWBModel_0", "bos-botp-formplugin");
    }


    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        return new ExtControlParam()
                .addParam(new Param("entryclosefieldkey",
                        ResManager.loadKDString("行关闭字段", "CloseSourceWBModel_10",
                                "bos-botp-formplugin")))
                .addParam(new Param("closecheckconditiondesc", ResManager.loadKDString("行关闭条件", "CloseSourceWBModel_11",
                        "bos-botp-formplugin")))
                .addParam(new Param("entryclosesuccess", ResManager.loadKDString("行关闭状态", "CloseSourceWBModel_12",
                        "bos-botp-formplugin"))
                )
                .addParam(new Param("entryclosefail", ResManager.loadKDString("未关闭状态", "CloseSourceWBModel_13",
                        "bos-botp-formplugin"))
                )
                .addParam(new Param("billclosetype", ResManager.loadKDString("单关闭策略", "CloseSourceWBModel_14",
                        "bos-botp-formplugin"))
                )
                .addParam(new Param("billclosefieldkey", ResManager.loadKDString("单关闭字段", "CloseSourceWBModel_15",
                        "bos-botp-formplugin"))
                )
                .addParam(new Param("billclosesuccess", ResManager.loadKDString("单关闭状态", "CloseSourceWBModel_16",
                        "bos-botp-formplugin"))
                )
                .addParam(new Param("billclosefail", ResManager.loadKDString("未关闭状态", "CloseSourceWBModel_17",
                        "bos-botp-formplugin"))
                );
    }

    @Override
    public String getEntryKey() {
        return ENTRY_CLOSE_SOURCE;
    }

    @Override
    public String getTableColumn4Number() {
        return NUMBER_CLOSE_SOURCE;
    }

    @Override
    public String getTableColumn4Name() {
        return NAME_CLOSE_SOURCE;
    }

    @Override
    public String getTableColumn4EnableEdit() {
        return ENABLE_EDIT_CLOSE_SOURCE;
    }

    @Override
    public String getTableColumn4ProhibitDelete() {
        return null;
    }
}

/*
 * Configures extension control for a conversion rule's base-information tab "tbpage_base". Three
 * global switches cover the extend, copy and inherit buttons, and eight per-row options cover the
 * rule's runtime flags. Since the carried object is the ConvertRuleElement itself,
 * getNameProperties translates the enabled control keys into that class's property names. The
 * build-rule page lock, required by BuildRuleLockExtControlModel, is the same lock the inherited
 * code builds for the global condition column.
 */
package kd.bos.designer.botp.extcontrol.model.convert;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.designer.botp.extcontrol.model.AbstractFieldExtControlModel;
import kd.bos.designer.botp.extcontrol.model.BuildRuleLockExtControlModel;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class BaseInfoModel extends AbstractFieldExtControlModel implements
        BuildRuleLockExtControlModel {

    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.BASE_INFO;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("基本信息可修改配置", "BaseInfoModel_0",
                "bos-botp-formplugin", new Object[0]);
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("字段", "BaseInfoModel_1",
                "bos-botp-formplugin", new Object[0]);
    }

    @Override
    public String getTabKeyInParentView() {
        return "tbpage_base";
    }

    @Override
    public ExtControlParam buildParamExtclose4GlobalConditionCol() {
        // Keys are the toolbar button ids "btnext", "tbncopy" and "btninherit" on the parent view.
        return new ExtControlParam()
                .addParam(new ExtControlParam.Param("btnext",
                        ResManager.loadKDString("禁止扩展", "BaseInfoModel_10",
                                "bos-botp-formplugin", new Object[0])))
                .addParam(new ExtControlParam.Param("tbncopy", ResManager.loadKDString("禁止复制",
                        "BaseInfoModel_11", "bos-botp-formplugin", new Object[0])))
                .addParam(new ExtControlParam.Param("btninherit",
                        ResManager.loadKDString("禁止继承", "BaseInfoModel_12",
                                "bos-botp-formplugin", new Object[0])));
    }

    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        // The options are a fixed list and do not depend on formShowParameter. Only "fenabled" and
        // "fdefault" pass the extra third argument true.
        return new ExtControlParam()
                .addParam(new ExtControlParam.Param("frunconditiondesc",
                        ResManager.loadKDString("规则启用条件", "BaseInfoModel_20",
                                "bos-botp-formplugin", new Object[0])))
                .addParam(new ExtControlParam.Param("fenabled",
                        ResManager.loadKDString("启用", "BaseInfoModel_21",
                                "bos-botp-formplugin", new Object[0]), true))
                .addParam(new ExtControlParam.Param("fdefault",
                        ResManager.loadKDString("默认选用此规则", "BaseInfoModel_22",
                                "bos-botp-formplugin", new Object[0]), true))
                .addParam(new ExtControlParam.Param("fvisibled",
                        ResManager.loadKDString("运行时可见", "BaseInfoModel_23",
                                "bos-botp-formplugin", new Object[0])))
                .addParam(new ExtControlParam.Param("fvisibledctrl",
                        ResManager.loadKDString("运行时可见控制", "BaseInfoModel_24",
                                "bos-botp-formplugin", new Object[0])))
                .addParam(new ExtControlParam.Param("fdrawvisibled",
                        ResManager.loadKDString("运行时选单可见", "BaseInfoModel_25",
                                "bos-botp-formplugin", new Object[0])))
                .addParam(new ExtControlParam.Param("fautosave",
                        ResManager.loadKDString("下推自动保存", "BaseInfoModel_26",
                                "bos-botp-formplugin", new Object[0])))
                .addParam(new ExtControlParam.Param("fbillpush",
                        ResManager.loadKDString("整单下推", "BaseInfoModel_27",
                                "bos-botp-formplugin", new Object[0])));
    }

    @Override
    public Class getCarryType() {
        // The rule element is its own carry object, so the names from getNameProperties must be
        // properties of ConvertRuleElement.
        return ConvertRuleElement.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement;
    }

    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        // Only enabled params are kept, and their keys are converted to property names before
        // collecting.
        return multiSelectExtElement.getExtControlParam().getParams().stream()
                        .filter(ExtControlParam.Param::isEnable)
                        .map(ExtControlParam.Param::getKey)
                        .map(name -> {
                            // map the control keys to the property names of ConvertRuleElement
                            if (name.equals("frunconditiondesc")) {
                                // The checks run in sequence, but no mapped value equals another
                                // control key, so at most one rename applies. For example, enabled
                                // keys {"fenabled", "fautosave"} become {"enabled", "autoSave"}.
                                name = "runCondition";
                            }
                            if (name.equals("fenabled")) {
                                name = "enabled";
                            }
                            if (name.equals("fdefault")) {
                                name = "defRule";
                            }
                            if (name.equals("fvisibled")) {
                                name = "visibled";
                            }
                            if (name.equals("fvisibledctrl")) {
                                name = "visibledCtrl";
                            }
                            if (name.equals("fdrawvisibled")) {
                                name = "drawVisibled";
                            }
                            if (name.equals("fautosave")) {
                                name = "autoSave";
                            }
                            if (name.equals("fbillpush")) {
                                name = "billPush";
                            }
                            // A key outside the eight known ones passes through unchanged, so a
                            // new option added to buildParamExtclose4MultiSelectRow also needs a
                            // mapping here.
                            return name;
                        }).collect(Collectors.toSet());
    }

    @Override
    public PageLockModel getPageLocksForBuildRule(IFormView parentFormView) {
        // Reuses the inherited global-condition lock, so the build-rule view locks exactly what
        // the global switches lock.
        return buildPageLockForGlobalCondition(parentFormView);
    }
}

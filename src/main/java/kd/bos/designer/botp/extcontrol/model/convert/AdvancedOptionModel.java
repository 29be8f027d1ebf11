/*
 * Defines the advanced-option extension-control model for conversion rules. It supplies the title,
 * column label and parent tab key for its display, and builds the five option switches offered for
 * multi-select. It ties the model to the rule's OptionPolicy through getCarryType and
 * getCarryObject. getNameProperties turns the enabled parameter keys of a chosen extension element
 * from lowercase control keys into camel-case OptionPolicy property names.
 */
package kd.bos.designer.botp.extcontrol.model.convert;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.botp.extcontrol.model.AbstractFieldExtControlModel;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.OptionPolicy;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;

public class AdvancedOptionModel extends AbstractFieldExtControlModel {

    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.ADVANCED_OPTION;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("高级选项可修改配置", "AdvancedOptionModel_0", "bos-botp-formplugin",
                new Object[0]);
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("功能", "AdvancedOptionModel_1", "bos-botp-formplugin",
                new Object[0]);
    }

    @Override
    public String getTabKeyInParentView() {
        return "tbpage_option";
    }

    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        // The first three params use the two-argument constructor, while both report-time params
        // pass an extra true. Their lowercase keys are renamed in getNameProperties.
        return new ExtControlParam()
                .addParam(new ExtControlParam.Param("pushmutex",
                        ResManager.loadKDString("单据转换时启用网控", "AdvancedOptionModel_10",
                                "bos-botp-formplugin", new Object[0])))
                .addParam(
                        new ExtControlParam.Param("pushonetime",
                                ResManager.loadKDString("不允许重复下推", "AdvancedOptionModel_11",
                                        "bos-botp-formplugin", new Object[0])))
                .addParam(new ExtControlParam.Param("createreport",
                        ResManager.loadKDString("生成报告", "AdvancedOptionModel_12",
                                "bos-botp-formplugin", new Object[0])))
                .addParam(
                        new ExtControlParam.Param("reportstarttime",
                                ResManager.loadKDString("报告开始时间", "AdvancedOptionModel_13",
                                        "bos-botp-formplugin", new Object[0]), true))
                .addParam(new ExtControlParam.Param("reportendtime",
                        ResManager.loadKDString("报告结束时间", "AdvancedOptionModel_14",
                                "bos-botp-formplugin", new Object[0]), true));
    }

    @Override
    public Class getCarryType() {
        // Must agree with getCarryObject, which returns the rule element's OptionPolicy.
        return OptionPolicy.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement.getOptionPolicy();
    }

    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        // Nothing is added to this set, so the addAll below leaves the result unchanged.
        Set<String> extNamePropertiesForOption = new HashSet<>();

        // map the control keys to the property names of OptionPolicy
        Set<String> namePropertiesForOption =
                multiSelectExtElement.getExtControlParam().getParams().stream()
                        .filter(ExtControlParam.Param::isEnable).map(ExtControlParam.Param::getKey)
                        .map(name -> {
                            // The if checks run one after another, and a key that matches none of
                            // them, such as "foo", is returned unchanged. For example,
                            // "pushonetime" matches only the second check and becomes
                            // "pushOneTime". The "withouttrim" key is also mapped, although it is
                            // not among the five params built above.
                            if (name.equals("pushmutex")) {
                                name = "pushMutex";
                            }
                            if (name.equals("pushonetime")) {
                                name = "pushOneTime";
                            }
                            if (name.equals("createreport")) {
                                name = "createReport";
                            }
                            if (name.equals("reportstarttime")) {
                                name = "reportStartTime";
                            }
                            if (name.equals("reportendtime")) {
                                name = "reportEndTime";
                            }
                            if(name.equals("withouttrim")){
                                name = "withoutTrim";
                            }
                            return name;
                        })
                        .collect(Collectors.toSet());
        namePropertiesForOption.addAll(extNamePropertiesForOption);
        return namePropertiesForOption;
    }
}

/*
 * Describes how the data-range (filter) tab of a conversion rule can be locked for extensions. It
 * extends the field-based base model, so it matches no entry rows and names no row key getter. It
 * offers one grid-wide switch for advanced conditions and two fixed per-selection switches, for
 * the condition description and the condition grid. Enabled switch keys are translated into
 * FilterPolicy property names. When the condition is carried without its description, a blank
 * description is created on the item.
 */
package kd.bos.designer.botp.extcontrol.model.convert;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.botp.extcontrol.model.AbstractFieldExtControlModel;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FilterPolicy;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * @description:数据范围可修改配置参数设计
 */
public class DataRangeModel extends AbstractFieldExtControlModel {

    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.DATA_RANGE;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("数据范围可修改配置", "DataRangeModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("字段", "DataRangeModel_1", "bos-botp-formplugin");
    }

    @Override
    public String getTabKeyInParentView() {
        return "tbpage_filter";
    }

    @Override
    public ExtControlParam buildParamExtclose4GlobalConditionCol() {
        // advanced_conditions is the only global switch, and its key is not translated by
        // getNameProperties, so it passes through under the same name.
        return new ExtControlParam()
                .addParam(new ExtControlParam.Param("advanced_conditions", ResManager.loadKDString("启用高级条件", "DataRangeModel_12", "bos-botp-formplugin")));
    }

    /**
     * 多选时显示的参数
     * @param formShowParameter
     * @return
     */
    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
       // The form parameter is ignored here: the two switches are always built fresh, so their
       // enabled state starts at whatever a new Param holds.
       return new ExtControlParam()
               .addParam(new ExtControlParam.Param("filterdesc", ResManager.loadKDString("条件描述", "DataRangeModel_10", "bos-botp-formplugin")))
               .addParam(new ExtControlParam.Param("filtergrid", ResManager.loadKDString("条件配置", "DataRangeModel_11", "bos-botp-formplugin")));
    }

    @Override
    public Class getCarryType() {
        // Matches the FilterPolicy that getCarryObject returns.
        return FilterPolicy.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement.getFilterPolicy();
    }

    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        //1. 过滤出启用的， 2.将key值转换成实体的属性名
        return multiSelectExtElement.getExtControlParam().getParams().stream()
                .filter(ExtControlParam.Param::isEnable)
                .map(ExtControlParam.Param::getKey)
                .map(name ->{
                    // Keys are renamed to FilterPolicy properties: filterdesc becomes description
                    // and filtergrid becomes condition, so enabled {filterdesc, filtergrid} gives
                    // {description, condition}; any other key, such as advanced_conditions, is
                    // returned unchanged.
                    if(name.equals("filterdesc")){
                        name = "description";
                    }
                    if(name.equals("filtergrid")){
                        name = "condition";
                    }
                    return name;
                }).collect(Collectors.toSet());
    }

    /**
     * 导出条件而未导出描述时，为条件项补建一个空的描述
     * @param item
     * @param name
     * @param nameProperties
     * @throws Exception
     */
    @Override
    public void changeItemWhenCarryField(Object item, String name, Set<String> nameProperties) throws Exception {
        // Acts only when the condition is carried and the description is not; if both are carried,
        // or only the description is, the item is left as it is.
        if(name.equals("condition") && !nameProperties.contains("description")){
            //创建condition中还用到的描述description
            PropertyDescriptor childPropertyDesc = PropertyUtils.getPropertyDescriptor(new CRCondition(), "description");
            Method childWriteMethod = childPropertyDesc.getWriteMethod();
            // newInstance needs an accessible no-argument constructor on the description's
            // property type, and the resulting empty value replaces whatever description the item
            // held.
            childWriteMethod.invoke(item, childPropertyDesc.getPropertyType().newInstance());
        }
    }


}

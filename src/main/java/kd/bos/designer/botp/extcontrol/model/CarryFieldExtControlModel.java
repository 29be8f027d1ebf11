/*
 * Describes how a model carries locked settings into a new rule. It names the object on the rule
 * to copy from or into, and the property names that the multi-select element selected.
 */
package kd.bos.designer.botp.extcontrol.model;

import java.util.Set;

import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.extcontrol.ExtControlElement;

/**
 * 新建规则时携带选定规则的配置：携带的对象类型、从规则上取出的对象、要携带的属性名
 */
public interface CarryFieldExtControlModel extends IExtControlModel {

    Class getCarryType();

    Object getCarryObject(ConvertRuleElement ruleElement);

    Set<String> getNameProperties(ExtControlElement multiSelectExtElement);

    // 携带某属性时对携带对象的补充处理，默认无
    default void changeItemWhenCarryField(Object item, String name, Set<String> nameProperties) throws Exception {
    }
}

/*
 * Applies the factory control settings for a source and target bill pair to rule creation.
 * enableNew and enableCarry each load the settings again through CarryParamDataHelper, using the
 * bill numbers that the two suppliers return at call time. carryRule walks every model from
 * ExtControlModelFactory and finds that model's multi-select element on the current rule. It then
 * copies into the new rule either the selected named properties or the selected table rows; models
 * that supply a row primary key reader take the row path.
 */
package kd.bos.designer.botp.extcontrol.domain;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.designer.botp.extcontrol.helper.CarryParamDataHelper;
import kd.bos.designer.botp.extcontrol.model.AbstractFieldExtControlModel;
import kd.bos.designer.botp.extcontrol.model.CarryEntryRowExtControlModel;
import kd.bos.designer.botp.extcontrol.model.factory.ExtControlModelFactory;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.form.IFormView;
import kd.bos.metadata.botp.ConvertRuleMetadata;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 出厂管控设置（CarryParamDataHelper 按源单、目标单保存）对新建规则的控制：是否允许新建，是否携带所选规则；
 * 携带时，把所选规则中被扩展管控锁定的配置（各模型多选的字段或行）带入新规则
 */
public class ExtControlCarryDomain {
    /**
     * Suppliers are read only when needed, so they pick up bill numbers that change after
     * construction.
     */
    private final Supplier<String> sourceNumber;
    private final Supplier<String> targetNumber;
    private final CarryParamDataHelper dataHelper = new CarryParamDataHelper();

    public ExtControlCarryDomain(Supplier<String> sourceNumber, Supplier<String> targetNumber) {
        this.sourceNumber = sourceNumber;
        this.targetNumber = targetNumber;
    }

    private DynamicObject loadSettings() {
        return dataHelper.loadData(sourceNumber.get(), targetNumber.get());
    }

    /** 没有出厂管控设置，或设置未禁止新建规则 */
    public boolean enableNew() {
        DynamicObject settings = loadSettings();
        // With no settings row, creating a rule is allowed; with a row, its disable flag decides.
        return settings == null || !dataHelper.isDisableCreateRule(settings);
    }

    /** 出厂管控设置要求新建规则时携带所选规则 */
    public boolean enableCarry() {
        DynamicObject settings = loadSettings();
        // Unlike enableNew, a missing row here means nothing is carried.
        return settings != null && dataHelper.isEnableCarryCreateRule(settings);
    }

    /**
     * 出厂管控设置按钮：源单与目标单都确定时可用
     */
    public void visitExtControlButton(IFormView view) {
        // The button is hidden when either number is null, empty or only whitespace.
        view.setVisible(StringUtils.isNotBlank(sourceNumber.get()) && StringUtils.isNotBlank(targetNumber.get()),
                "btn_control_create_rule");
    }

    /**
     * 把所选规则中被锁定的配置带入新规则：按字段的模型复制其属性，按行的模型复制主键匹配的行
     */
    public void carryRule(ConvertRuleMetadata newRuleMeta, ConvertRuleMetadata currRuleMeta) {
        ConvertRuleElement from = currRuleMeta.getRuleElement();
        ConvertRuleElement to = newRuleMeta.getRuleElement();
        try {
            for (AbstractFieldExtControlModel model : ExtControlModelFactory.getConvertModelListener()) {
                ExtControlElement element = multiSelectElement(from.getExtElements(), model.getModelEnum().getType());
                // A model with no multi-select element on the current rule has nothing locked, so
                // nothing is carried for it.
                if (element == null) {
                    continue;
                }
                Set<String> names = model.getNameProperties(element);
                // Only row-carrying models supply a primary key reader; a null reader, even from
                // such a model, falls back to copying fields.
                Method pkReader = model instanceof CarryEntryRowExtControlModel
                        ? ((CarryEntryRowExtControlModel) model).getReadMethodFromEntryPk() : null;
                if (pkReader == null) {
                    carryFields(model, model.getCarryObject(from), model.getCarryObject(to), names);
                } else {
                    carryRows(model.getCarryObject(from), model.getCarryObject(to), pkReader, names);
                }
            }
        } catch (Exception e) {
            // Any failure, reflective or from a model, stops the carry and is rethrown unchecked
            // with the current rule id. Whatever earlier models already copied stays on the new
            // rule.
            throw new IllegalStateException("botp extcontrol: carry rule " + currRuleMeta.getId(), e);
        }
    }

    private static ExtControlElement multiSelectElement(List<ExtControlElement> elements, int modelType) {
        for (ExtControlElement element : elements) {
            // Only the first element that matches both the multi-select type and this model's type
            // is used.
            if (element.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType() && element.getModelType() == modelType) {
                return element;
            }
        }
        return null;
    }

    private static void carryFields(AbstractFieldExtControlModel model, Object from, Object to, Set<String> names) throws Exception {
        for (String name : names) {
            // Names with no getter on the source object or no setter on the target are skipped
            // without error.
            if (!PropertyUtils.isReadable(from, name) || !PropertyUtils.isWriteable(to, name)) {
                continue;
            }
            Object value = PropertyUtils.getProperty(from, name);
            PropertyUtils.setProperty(to, name, value);
            // A null value is still copied, which clears the target property, but the model hook
            // runs only for non-null values.
            if (value != null) {
                model.changeItemWhenCarryField(value, name, names);
            }
        }
    }

    /** 行：对象上元素类型为行类型的集合属性里，主键在所选之中的行，替换或追加到新规则中 */
    @SuppressWarnings("unchecked")
    private static void carryRows(Object from, Object to, Method pkReader, Set<String> pks) throws Exception {
        // Every source property whose declared type is a Collection is treated as a row list, and
        // the same-named list on the target is changed in place.
        for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(from)) {
            if (!Collection.class.isAssignableFrom(descriptor.getPropertyType())) {
                continue;
            }
            Collection<Object> fromRows = (Collection<Object>) PropertyUtils.getProperty(from, descriptor.getName());
            Collection<Object> toRows = (Collection<Object>) PropertyUtils.getProperty(to, descriptor.getName());
            for (Object row : fromRows) {
                // Rows are left out if they are not instances of the class declaring the primary
                // key getter, or if their primary key as text is not among the selected ones.
                if (!pkReader.getDeclaringClass().isInstance(row) || !pks.contains(String.valueOf(pkReader.invoke(row)))) {
                    continue;
                }
                // Target rows with the same primary key text are removed first. For example, with
                // 1001 selected and target rows 1001 and 1002, the result holds 1002 and then the
                // source's 1001 row. The source row object itself is added, so both rules then
                // share it.
                toRows.removeIf(existing -> pkReader.getDeclaringClass().isInstance(existing)
                        && String.valueOf(invoke(pkReader, existing)).equals(String.valueOf(invoke(pkReader, row))));
                toRows.add(row);
            }
        }
    }

    /**
     * Wraps checked reflective exceptions so the primary key can be read inside the removeIf
     * lambda.
     */
    private static Object invoke(Method method, Object target) {
        try {
            return method.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Configures which parts of a conversion rule's advanced data-range tab stay editable once
 * extension control applies. The tab and its entry grid share the key "adv_filter". It supplies
 * five global switches, one for advanced conditions and four for row-action buttons. Per-row
 * options are not built here but deserialized from a JSON custom parameter on the form. Rows are
 * matched through the "ft_id" column and keyed by CRCondition's "id" getter, and the rule's
 * FilterPolicy is the object these settings travel with.
 */
package kd.bos.designer.botp.extcontrol.model.convert;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.designer.botp.extcontrol.model.AbstractEntryExtControlModel;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FilterPolicy;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.StringUtils;

public class AdvDataRangeModel extends AbstractEntryExtControlModel {

    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.ADVDATA_RANGE;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("数据范围可修改配置", "DataRangeModel_0", "bos-botp-formplugin",
                new Object[0]);
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("服务描述", "BusinessRuleModel_1", "bos-botp-formplugin",
                new Object[0]);
    }

    @Override
    public String getTabKeyInParentView() {
        // The same key names the entry grid that buildPageLockForMultiSelect locks, so the tab and
        // the grid stay tied together.
        return "adv_filter";
    }

    @Override
    public ExtControlParam buildParamExtclose4GlobalConditionCol() {
        // Each param key is a control id on the tab. Three of the four button keys are also the
        // buttons locked in buildPageLockForMultiSelect; "advaddaction" is offered here but is not
        // in that set.
        return new ExtControlParam()
                .addParam(new ExtControlParam.Param("advanced_conditions",
                        ResManager.loadKDString("启用高级条件", "DataRangeModel_12", "bos-botp-formplugin",
                                new Object[0])))
                .addParam(
                        new ExtControlParam.Param("advaddaction",
                                ResManager.loadKDString("禁止增行", "BusinessRuleModel_10",
                                        "bos-botp-formplugin", new Object[0])))
                .addParam(
                        new ExtControlParam.Param("advdelaction",
                                ResManager.loadKDString("禁止删行", "BusinessRuleModel_12",
                                        "bos-botp-formplugin", new Object[0])))
                .addParam(
                        new ExtControlParam.Param("advupaction",
                                ResManager.loadKDString("禁止上移", "BusinessRuleModel_13",
                                        "bos-botp-formplugin", new Object[0])))
                .addParam(new ExtControlParam.Param("advdownaction",
                        ResManager.loadKDString("禁止下移", "BusinessRuleModel_14", "bos-botp-formplugin",
                                new Object[0])));
    }

    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        // Unlike the other models, the row options come from whatever the caller put into the
        // form's custom parameters, not from metadata.
        return getParamExtclose(formShowParameter);
    }

    private ExtControlParam getParamExtclose(FormShowParameter formShowParameter) {
        // The cast throws ClassCastException if the parameter holds a non-String value.
        String paramExtclose = (String)formShowParameter.getCustomParam(FORMPARAMETER_CUSTOMPARAM_DATARANGE);
        // Null, empty or whitespace-only input yields an empty ExtControlParam, so a missing
        // parameter never reaches the JSON parser.
        if (StringUtils.isBlank(paramExtclose)) {
            return new ExtControlParam();
        }
        return SerializationUtils.fromJsonString(paramExtclose,
                ExtControlParam.class);
    }

    @Override
    protected PageLockModel buildPageLockForMultiSelect(IFormView parentFormView) {
        // Both calls scan the same entry and column and differ only in the last flag, giving one
        // row set for rows and one for delRows.
        Set<Integer> rows = matchEntryRow(parentFormView, "adv_filter", "ft_id", false);
        Set<Integer> delRows = matchEntryRow(parentFormView, "adv_filter", "ft_id", true);
        // "advdelaction" is both in the locked button set and passed again on its own as the final
        // argument to the lock factory.
        HashSet<String> buttonNums = SetUtils.hashSet(new String[] {"advdelaction", "advupaction",
                "advdownaction"});
        return PageLockModel.createInstanceByRows("adv_filter", rows, delRows, null, buttonNums,
                "advdelaction");
    }

    @Override
    public Method getReadMethodFromEntryPk() throws Exception {
        // Commons BeanUtils returns null when CRCondition has no "id" property, which would make
        // the next line throw NullPointerException. The checked reflection exceptions propagate
        // through the throws clause.
        PropertyDescriptor
                searchPropertyDesc =
                PropertyUtils.getPropertyDescriptor(new CRCondition(), "id");
        return searchPropertyDesc.getReadMethod();
    }

    @Override
    public Class getCarryType() {
        return FilterPolicy.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        // Must return an instance of getCarryType, here FilterPolicy, so the two methods change
        // together.
        return ruleElement.getFilterPolicy();
    }

    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        // Keys of enabled params only, deduplicated by the set. For example, with advaddaction
        // enabled and advdelaction disabled, the result is {"advaddaction"}.
        return multiSelectExtElement.getExtControlParam().getParams().stream()
                        .filter(ExtControlParam.Param::isEnable)
                        .map(ExtControlParam.Param::getKey).collect(Collectors.toSet());
    }
}

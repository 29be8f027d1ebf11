/*
 * Describes how the business-rule tab of a conversion rule can be locked for extensions. It
 * supplies the tab key, the title and the column label, and offers grid-wide switches for the
 * add-row and delete-row buttons. Per-row switches are deserialized from a JSON custom parameter
 * of the form. Rows of the bizrulepolicy entry are matched on br_id for the page lock, and rule
 * items are identified through the id getter of CRBizRuleElement. The carried object is the rule's
 * BizRulePolicy, restricted to enabled keys.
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
import kd.bos.entity.botp.BizRulePolicy;
import kd.bos.entity.botp.CRBizRuleElement;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @description:业务规则可修改配置参数设计
 */
public class BusinessRuleModel extends AbstractEntryExtControlModel {

    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.BUSINESS_RULE;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("业务规则可修改配置", "BusinessRuleModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("服务描述", "BusinessRuleModel_1", "bos-botp-formplugin");
    }

    @Override
    public String getTabKeyInParentView() {
        return "tbpage_updatedata";
    }

    @Override
    public ExtControlParam buildParamExtclose4GlobalConditionCol() {
        // The keys are toolbar button keys; btndelaction also appears among the buttons locked in
        // buildPageLockForMultiSelect.
        return new ExtControlParam()
                .addParam(new ExtControlParam.Param("btnaddaction", ResManager.loadKDString("禁止增行", "BusinessRuleModel_10", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("btndelaction", ResManager.loadKDString("禁止删行", "BusinessRuleModel_12", "bos-botp-formplugin")));
    }

    /**
     * 多选时显示的参数，取自页面初始化时的属性
     * @param formShowParameter
     * @return
     */
    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        // Delegates to getParamExtclose, so the multi-select switches are the same ones the form
        // was opened with.
        return getParamExtclose(formShowParameter);
    }

    /**
     * 获取页面初始化时的属性
     *
     * @param formShowParameter
     * @return
     */
    private ExtControlParam getParamExtclose(FormShowParameter formShowParameter) {
        //从属性里面获取ExtControlParam
        String paramExtclose = (String) formShowParameter.getCustomParam(FORMPARAMETER_CUSTOMPARAM_BUSINESSRULE);
        // A null, empty or whitespace-only parameter gives an empty ExtControlParam, so callers
        // never receive null from this method.
        if(!StringUtils.isBlank(paramExtclose)){
            // The string must be JSON for ExtControlParam; malformed text fails inside the
            // deserializer rather than falling back to the empty default.
            return SerializationUtils.fromJsonString(paramExtclose, ExtControlParam.class);
        }
        return new ExtControlParam();
    }

    @Override
    protected PageLockModel buildPageLockForMultiSelect(IFormView parentFormView) {
        // The bizrulepolicy entry is matched on br_id twice, with false and with true, giving the
        // row set and the delete-row set passed to the lock.
        Set<Integer> rows = matchEntryRow(parentFormView, "bizrulepolicy", "br_id", false);
        Set<Integer> delRows = matchEntryRow(parentFormView, "bizrulepolicy", "br_id", true);
        // Both the modify and the delete button are locked, and btndelaction is passed again as
        // the last argument.
        HashSet<String> buttonNums = SetUtils.hashSet("btnmodifyaction", "btndelaction");
        return PageLockModel.createInstanceByRows("bizrulepolicy", rows, delRows, null, buttonNums, "btndelaction");
    }

    @Override
    public Method getReadMethodFromEntryPk() throws Exception {
        //获取想匹配属性方法
        PropertyDescriptor searchPropertyDesc = PropertyUtils.getPropertyDescriptor(new CRBizRuleElement(), "id");
        return searchPropertyDesc.getReadMethod();
    }

    @Override
    public Class getCarryType() {
        // Kept in step with getCarryObject, which returns the rule's BizRulePolicy.
        return BizRulePolicy.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement.getBizRulePolicy();
    }

    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        // Keys of enabled params are returned as-is; for example, btnaddaction enabled and
        // btndelaction disabled yield {btnaddaction}.
        return multiSelectExtElement.getExtControlParam().getParams().stream()
                .filter(ExtControlParam.Param::isEnable)
                .map(ExtControlParam.Param::getKey)
                .collect(Collectors.toSet());
    }
}

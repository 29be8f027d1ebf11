/*
 * Describes how the field-mapping tab of a conversion rule can be locked for extensions. It
 * supplies the tab key, the title and the target-field column label. Per-row switches are read as
 * JSON from a form custom parameter, and no grid-wide switch set is built here. Rows of the
 * fieldmappolicy entry are matched on ftargetfield, and mappings are identified by the
 * targetFieldKey getter of FieldMapItem. The same page lock also serves the
 * FieldMappingLockExtControlModel interface, and the carried object is the rule's FieldMapPolicy,
 * restricted to enabled keys.
 */
package kd.bos.designer.botp.extcontrol.model.convert;

import com.google.common.collect.Sets;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.designer.botp.extcontrol.model.AbstractEntryExtControlModel;
import kd.bos.designer.botp.extcontrol.model.FieldMappingLockExtControlModel;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.FieldMapPolicy;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @description:字段映射可修改配置参数设计
 */
public class FieldMappingModel extends AbstractEntryExtControlModel implements FieldMappingLockExtControlModel {

    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.FIELD_MAPING;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("字段映射可修改配置", "FieldMappingModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("目标单字段", "FieldMappingModel_1", "bos-botp-formplugin");
    }

    @Override
    public String getTabKeyInParentView() {
        return "tbpage_fieldmap";
    }

    /**
     * 多选分录行的右键功能的禁止配置参数取值
     * @param formShowParameter
     * @return 页面初始化时传入的配置参数
     */
    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter){
        // The switches shown for a multi-select come from the parameter the form was opened with.
        return getParamExtclose(formShowParameter);
    }

    /**
     * 获取页面初始化时的属性
     * @param formShowParameter
     * @return
     */
    private ExtControlParam getParamExtclose(FormShowParameter formShowParameter) {
        //从属性里面获取ExtControlParam
        String paramExtclose = (String) formShowParameter.getCustomParam(FORMPARAMETER_CUSTOMPARAM_FIELDMAPPING);
        // null, empty or whitespace-only text falls back to an empty ExtControlParam instead of
        // being parsed.
        if(!StringUtils.isBlank(paramExtclose)){
            return SerializationUtils.fromJsonString(paramExtclose, ExtControlParam.class);
        }
        return new ExtControlParam();
    }

    @Override
    protected PageLockModel buildPageLockForMultiSelect(IFormView parentFormView) {
        // Rows are matched only once, with false; no delete-row set is built for this entry.
        Set<Integer> rows = matchEntryRow(parentFormView, "fieldmappolicy", "ftargetfield", false);
        //fclearsourcefield 不参与联动
        HashSet<String> noLinkNums = Sets.newHashSet("fclearsourcefield");
        // Unlike the other entry models, no buttons are locked and the delete-row set is null;
        // only the row set and the fclearsourcefield exclusion are passed.
        return PageLockModel.createInstanceByRows("fieldmappolicy", rows, null, noLinkNums, null, null);
    }

    /**
     * 按字段取页面锁定信息，复用buildPageLockForMultiSelect
     *
     * @param parentFormView 单据转换规则设计页面view对象
     * @return 禁止行的PageLockModel
     */
    @Override
    public PageLockModel getPageLocksFromField(IFormView parentFormView) {
        // Both the interface method and the multi-select hook return a lock built the same way, so
        // changing one changes the other.
        return this.buildPageLockForMultiSelect(parentFormView);
    }

    @Override
    public Method getReadMethodFromEntryPk() throws Exception {
        //获取比较属性方法
        PropertyDescriptor searchPropertyDesc = PropertyUtils.getPropertyDescriptor(new FieldMapItem(), "targetFieldKey");
        return searchPropertyDesc.getReadMethod();
    }

    @Override
    public Class getCarryType() {
        // Must match the FieldMapPolicy object returned by getCarryObject.
        return FieldMapPolicy.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement.getFieldMapPolicy();
    }

    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        //过滤出启用的key
        return multiSelectExtElement.getExtControlParam().getParams().stream()
                .filter(ExtControlParam.Param::isEnable)
                .map(ExtControlParam.Param::getKey)
                .collect(Collectors.toSet());
    }
}

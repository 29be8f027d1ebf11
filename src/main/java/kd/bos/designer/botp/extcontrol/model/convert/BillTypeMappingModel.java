/*
 * Describes how the bill-type mapping tab of a conversion rule can be locked for extensions. It
 * names the tab, the dialog title and the column label, and offers two grid-wide toolbar switches.
 * Per-row switches come from a JSON custom parameter of the form. Rows of the billtypemappolicy
 * entry are matched for the page lock, and each row's identity is read through the id getter of
 * BillTypeMapItem. The data carried over is the rule's BillTypeMapPolicy, limited to the keys
 * whose switches are enabled.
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
import kd.bos.entity.botp.BillTypeMapItem;
import kd.bos.entity.botp.BillTypeMapPolicy;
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
 * @description:单据类型映射可修改配置参数设计
 */
public class BillTypeMappingModel extends AbstractEntryExtControlModel {

    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.BILLTYPE_MAPING;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("单据类型映射可修改配置", "BillTypeMappingModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("源单单据类型", "BillTypeMappingModel_1", "bos-botp-formplugin");
    }

    @Override
    public String getTabKeyInParentView() {
        return "tabpage_billtype";
    }

    @Override
    public ExtControlParam buildParamExtclose4GlobalConditionCol() {
        return new ExtControlParam()
                .addParam(new ExtControlParam.Param("bar_billtype_newentry", ResManager.loadKDString("禁止新增行", "BillTypeMappingModel_10", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("bar_billtype_delentry", ResManager.loadKDString("禁止删除行", "BillTypeMappingModel_11", "bos-botp-formplugin")));
    }

    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        //从属性里面获取ExtControlParam
        String paramExtclose = (String) formShowParameter.getCustomParam(FORMPARAMETER_CUSTOMPARAM_BILLTYPEMAPPING);
        // isBlank is true for a missing parameter as well as an empty or whitespace-only string,
        // so each of these yields an empty ExtControlParam instead of a JSON parse.
        if(!StringUtils.isBlank(paramExtclose)){
            return SerializationUtils.fromJsonString(paramExtclose, ExtControlParam.class);
        }
        return new ExtControlParam();
    }

    @Override
    protected PageLockModel buildPageLockForMultiSelect(IFormView parentFormView) {
        // The same entry and field are matched twice, once with false and once with true, and the
        // two sets become the row set and the delete-row set of the lock.
        Set<Integer> rows = matchEntryRow(parentFormView, "billtypemappolicy", "billtypemapitemid", false);
        Set<Integer> delRows = matchEntryRow(parentFormView, "billtypemappolicy", "billtypemapitemid", true);
        //禁止删除行
        HashSet<String> buttonNums = SetUtils.hashSet("bar_billtype_delentry");
        // Only bar_billtype_delentry is passed as a button to lock, which is also one of the keys
        // offered in buildParamExtclose4GlobalConditionCol.
        return PageLockModel.createInstanceByRows("billtypemappolicy", rows, delRows, null, buttonNums, "bar_billtype_delentry");
    }

    @Override
    public Method getReadMethodFromEntryPk() throws Exception {
        //获取比较属性方法
        PropertyDescriptor searchPropertyDesc = PropertyUtils.getPropertyDescriptor(new BillTypeMapItem(), "id");
        // getPropertyDescriptor returns null for an unknown property name, so if id were renamed
        // on BillTypeMapItem this line would throw NullPointerException.
        return searchPropertyDesc.getReadMethod();
    }

    @Override
    public Class getCarryType() {
        // Must match the runtime class of what getCarryObject returns.
        return BillTypeMapPolicy.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement.getBillTypeMapPolicy();
    }

    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        // Only enabled params are kept, and their keys are used unchanged; for example, enabled
        // bar_billtype_delentry and disabled bar_billtype_newentry give {bar_billtype_delentry}.
        // Collecting into a Set drops repeated keys.
        return multiSelectExtElement.getExtControlParam().getParams().stream()
                .filter(ExtControlParam.Param::isEnable)
                .map(ExtControlParam.Param::getKey)
                .collect(Collectors.toSet());
    }
}

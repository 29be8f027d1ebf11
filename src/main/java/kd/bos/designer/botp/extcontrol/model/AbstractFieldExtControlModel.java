/*
 * Base model for field-oriented extension controls: it reads the cached ExtControlElement list
 * through DataHelper and turns the element that matches this model's type into arrays of keys.
 * Those arrays are wrapped in PageLockModel instances, one for the global condition and one for
 * the multi-select grid. Each lookup re-reads the cache, so results follow the latest stored list.
 * The carry methods throw RuntimeException here and have to be overridden by subclasses that
 * support carrying configuration.
 */
package kd.bos.designer.botp.extcontrol.model;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.botp.common.RuleFormConst;
import kd.bos.designer.botp.extcontrol.common.ExtControlConstant;
import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.designer.botp.extcontrol.helper.DataHelper;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.form.IFormView;

public abstract class AbstractFieldExtControlModel
        implements ViewExtControlModel, LockExtControlModel,
        CarryFieldExtControlModel, ExtControlConstant, RuleFormConst {

    /**
     * Created on first use and reused for every later lookup by this instance.
     */
    private DataHelper dataHelper;

    private DataHelper getDataHelper() {
        if(dataHelper == null) {
            dataHelper = new DataHelper();
        }
        return dataHelper;
    }

    @Override
    public String getTitleDesc() {
        return ResManager.loadKDString("控制出厂规则被扩展、复制、继承时，配置项是否禁止修改、是否必录，新建规则时是否携带配置内容。",
                "AbstractFieldExtControlModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return "";
    }

    //region 【分页】筛选 与 锁定
    @Override
    public List<PageLockModel> buildLockModels(final IFormView formView) {
        // The list always has two entries, in a fixed order: the global-condition lock first, then
        // the multi-select lock.
        final PageLockModel lockForGlobalCondition = buildPageLockForGlobalCondition(formView);
        final PageLockModel lockForMultiSelect = buildPageLockForMultiSelect(formView);
        return Lists.newArrayList(lockForGlobalCondition, lockForMultiSelect);
    }

    //region 字段：筛选 与 锁定
    protected PageLockModel buildPageLockForGlobalCondition(final IFormView formView) {
        return PageLockModel.createInstanceByFields(getPkIdsFromGlobalCondition(formView));
    }

    protected String[] getPkIdsFromGlobalCondition(final IFormView formView) {
        final List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
        // Only the first element whose kind and model type both match is used; any further matches
        // are ignored.
        final Optional<ExtControlElement> globalCondition = extControlElements.stream()
                .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType())
                .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType())
                .findFirst();
        // With no match a new ExtControlElement is used, so its params decide the result. Only
        // enabled params count, and the first match of CHECK_GLOBAL_COL, read as a regular
        // expression, is removed from each key, so CHECK_GLOBAL_COL followed by billno yields
        // billno.
        return globalCondition.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream()
                .filter(ExtControlParam.Param::isEnable)
                .map(ExtControlParam.Param::getKey)
                .map(key -> key.replaceFirst(CHECK_GLOBAL_COL, ""))
                .toArray(String[]::new);
    }
    //endregion

    //region 表格：筛选 与 锁定
    protected PageLockModel buildPageLockForMultiSelect(final IFormView formView) {
        return PageLockModel.createInstanceByFields(getPkIdsFromMultiSelect(formView));
    }

    protected String[] getPkIdsFromMultiSelect(final IFormView formView) {
        final List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
        final Optional<ExtControlElement> multiSelect = extControlElements.stream()
                .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType())
                .findFirst();
        // Keys are returned as stored, without removing any prefix, and only enabled params count.
        return multiSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream()
                .filter(ExtControlParam.Param::isEnable)
                .map(ExtControlParam.Param::getKey)
                .toArray(String[]::new);
    }

    /**
     * Filters on isNoDelete instead of isEnable, so a row marked no-delete appears here even when
     * editing is not enabled for it.
     */
    protected String[] getNoDelPkIdsFromMultiSelect(final IFormView formView) {
        final List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
        final Optional<ExtControlElement> multiSelect = extControlElements.stream()
                .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType())
                .findFirst();
        return multiSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream()
                .filter(ExtControlParam.Param::isNoDelete)
                .map(ExtControlParam.Param::getKey)
                .toArray(String[]::new);
    }

    //endregion
    //endregion


    //region 【扩展方法】携带配置，由子类实现
    @Override
    public Class getCarryType() {
        // Calling any of these carry methods on a model that does not override them throws at
        // runtime.
        throw  new RuntimeException("Unrealized interface methods");
    }

    @Override
    public Object getCarryObject(final ConvertRuleElement ruleElement) {
        throw  new RuntimeException("Unrealized interface methods");
    }

    @Override
    public Set<String> getNameProperties(final ExtControlElement multiSelectExtElement) {
        throw  new RuntimeException("Unrealized interface methods");
    }
    //endregion

}

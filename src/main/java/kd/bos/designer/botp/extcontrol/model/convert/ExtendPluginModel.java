/*
 * Describes how the plugin tab of a conversion rule can be locked for extensions. It supplies the
 * tab key, the title and the class-name column label, and offers grid-wide switches for
 * registering plugins, registering scripts and deleting rows. Per-row switches are read as JSON
 * from a form custom parameter. Rows of the pluginpolicy entry are matched on f_pl_classname, and
 * plugins are identified by the className getter of CRPlugin rather than by an id. The carried
 * object is the rule's PlugInPolicy, restricted to enabled keys.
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
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.PlugInPolicy;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @description:插件可修改配置参数设计
 */
public class ExtendPluginModel extends AbstractEntryExtControlModel {

    @Override
    public ExtControlModelEnum getModelEnum(){ return ExtControlModelEnum.EXTEND_PLUGIN; }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("插件可修改配置", "ExtendPluginModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("类名", "ExtendPluginModel_1", "bos-botp-formplugin");
    }

    @Override
    public String getTabKeyInParentView() {
        return "tbpage_plugin";
    }

    @Override
    public ExtControlParam buildParamExtclose4GlobalConditionCol() {
        // Three switches are offered, in the order add plugin, add script plugin, delete row; the
        // keys are toolbar button keys of the plugin grid.
        return new ExtControlParam()
                .addParam(new ExtControlParam.Param("btnaddplug", ResManager.loadKDString("禁止注册", "ExtendPluginModel_10", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("btnaddjsplug", ResManager.loadKDString("禁止注册脚本", "ExtendPluginModel_11", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("btndelplug", ResManager.loadKDString("禁止删除行", "ExtendPluginModel_13", "bos-botp-formplugin")));
    }

    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        // Multi-select switches reuse the values passed in when the form was opened, via
        // getParamExtclose.
        return getParamExtclose(formShowParameter);
    }

    /**
     * 从FormShowParameters中获取Extclose
     * @param formShowParameter
     * @return
     */
    private ExtControlParam getParamExtclose(FormShowParameter formShowParameter) {
        String paramExtclose = (String) formShowParameter.getCustomParam(FORMPARAMETER_CUSTOMPARAM_EXTENDPLUGIN);
        // A missing, empty or whitespace-only parameter produces an empty ExtControlParam, so the
        // result is never null.
        if(!StringUtils.isBlank(paramExtclose)){
            return SerializationUtils.fromJsonString(paramExtclose, ExtControlParam.class);
        }
        return new ExtControlParam();
    }

    @Override
    protected PageLockModel buildPageLockForMultiSelect(IFormView parentFormView) {
        // Rows are matched by plugin class name, once with false and once with true, and the
        // results become the row set and the delete-row set of the lock.
        Set<Integer> rows = matchEntryRow(parentFormView, "pluginpolicy", "f_pl_classname", false);
        Set<Integer> delRows = matchEntryRow(parentFormView, "pluginpolicy", "f_pl_classname", true);
        //禁止修改、删除行
        HashSet<String> buttonNums = SetUtils.hashSet("btnmodifyplug", "btndelplug");
        return PageLockModel.createInstanceByRows("pluginpolicy", rows, delRows, null, buttonNums, "btndelplug");
    }

    @Override
    public Method getReadMethodFromEntryPk() throws Exception {
        //获取想匹配属性方法
        PropertyDescriptor searchPropertyDesc = PropertyUtils.getPropertyDescriptor(new CRPlugin(), "className");
        return searchPropertyDesc.getReadMethod();
    }

    @Override
    public Class getCarryType() {
        // Must match the PlugInPolicy object returned by getCarryObject.
        return PlugInPolicy.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement.getPlugInPolicy();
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

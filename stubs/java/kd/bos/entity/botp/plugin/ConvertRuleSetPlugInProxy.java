// Stand-in for the platform: runs the convert-rule design plug-ins registered on the bills' link sets; a plug-in is a class with a public no-argument constructor and a public loadFuncTypes(LoadFuncTypesEventArgs).
package kd.bos.entity.botp.plugin;

import java.util.List;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.plugin.args.LoadFuncTypesEventArgs;

public class ConvertRuleSetPlugInProxy {
    private final List<CRPlugin> plugins;
    private BillEntityType sourceType;
    private BillEntityType targetType;

    public ConvertRuleSetPlugInProxy(List<CRPlugin> plugins) {
        this.plugins = plugins;
    }

    public void setContext(BillEntityType sourceType, BillEntityType targetType) {
        this.sourceType = sourceType;
        this.targetType = targetType;
    }

    public void fireLoadFuncTypes(LoadFuncTypesEventArgs args) {
        for (CRPlugin plugin : plugins) {
            if (!plugin.isEnabled()) {
                continue;
            }
            try {
                Object instance = Class.forName(plugin.getClassName()).getDeclaredConstructor().newInstance();
                instance.getClass().getMethod("loadFuncTypes", LoadFuncTypesEventArgs.class).invoke(instance, args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("convert-rule plug-in " + plugin.getClassName(), e);
            }
        }
    }
}

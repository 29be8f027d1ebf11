// Stand-in for the platform: form configurations, read from the form definitions.
package kd.bos.form;

import kd.bos.entity.plugin.Plugin;
import kd.bos.mvc.FormDefinition;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        FormDefinition definition = FormDefinition.load(formId);
        if (definition == null) {
            return null;
        }
        FormConfig config = new FormConfig(definition.getCaption());
        for (String className : definition.getPlugins()) {
            config.getPlugins().add(new Plugin(className));
        }
        return config;
    }

    /** the configuration of a bill's mobile list: captioned as the bill */
    public static FormConfig getMobListFormConfig(String billFormId) {
        return getFormConfig(billFormId);
    }
}

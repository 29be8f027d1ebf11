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
        config.setAppId(kd.bos.metadata.devportal.AppReader.getAppIdByNumber(definition.getAppNumber()));
        return config;
    }

    /** the configuration of a bill's mobile list: captioned as the bill */
    public static FormConfig getMobListFormConfig(String billFormId) {
        return getFormConfig(billFormId);
    }

    /** the configuration of the form's list: a form defined on the class path has one */
    public static FormConfig getListFormConfig(String formId) {
        return getFormConfig(formId);
    }

    /** the number of the application the form belongs to */
    public static String getFormAppId(String formId) {
        FormDefinition definition = FormDefinition.load(formId);
        return definition == null ? null : definition.getAppNumber();
    }
}

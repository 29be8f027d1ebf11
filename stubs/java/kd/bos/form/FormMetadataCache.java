// Stand-in for the platform: form configurations, read from the form definitions.
package kd.bos.form;

import kd.bos.mvc.FormDefinition;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        FormDefinition definition = FormDefinition.load(formId);
        return definition == null ? null : new FormConfig(definition.getCaption());
    }
}

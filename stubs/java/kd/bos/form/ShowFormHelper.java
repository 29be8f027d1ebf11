// Stand-in for the platform: makes the show parameters of common forms.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    /** the list of a bill or basedata (or of a layout of it) to pick rows from; null if there is no such form */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        if (FormMetadataCache.getFormConfig(formId) == null) {
            return null;
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(formId);
        parameter.setLookUp(true);
        parameter.setMultiSelect(isMultiSelect);
        return parameter;
    }
}

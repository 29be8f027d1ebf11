// Stand-in for the platform: helpers of push and draw: the source list a draw opens, the metadata-not-found error.
package kd.bos.entity.botp;

import kd.bos.exception.KDException;
import kd.bos.form.FormMetadataCache;
import kd.bos.list.ListShowParameter;

public class PushAndDrawUtil {
    /** the code of the error the conversion engine raises when an entity has no metadata */
    public static final String META_NOT_FOUND = "botp.metanotfound";

    /** rethrows the error unless it says that the metadata was not found */
    public static void nonMetaNotFound(KDException e) {
        if (!META_NOT_FOUND.equals(e.getErrorCode().getCode())) {
            throw e;
        }
    }

    /** the list of the source bill in the given layout; the entity's own list, with "errmsg", if the layout does not exist */
    public static ListShowParameter tryCreateShowListForm(String formId, String entityNumber) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(formId);
        if (!formId.equals(entityNumber) && FormMetadataCache.getFormConfig(formId) == null) {
            parameter.setBillFormId(entityNumber);
            parameter.setCustomParam("errmsg", "layout " + formId + " does not exist; the list of " + entityNumber + " is shown.");
        }
        return parameter;
    }
}

// Stand-in for the platform: what a property editor of the entity designer knows of the entity being designed (its items, passed as the "context" parameter).
package kd.bos.designer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.metadata.dao.EntityMetadataUtil;

public class PropertyEditHelper {
    /** the items of the entity being designed */
    public List<Map<String, Object>> getEntityMeta(IFormView view) {
        List<List<Map<String, Object>>> context = view.getFormShowParameter().getCustomParam("context");
        return context == null || context.isEmpty() ? new ArrayList<Map<String, Object>>() : context.get(0);
    }

    public String getModelType(IFormView view) {
        return EntityMetadataUtil.getEntityMetadata(getEntityMeta(view)).getModelType();
    }

    public String getBizAppId(IFormView view) {
        return EntityMetadataUtil.getEntityMetadata(getEntityMeta(view)).getBizappId();
    }
}

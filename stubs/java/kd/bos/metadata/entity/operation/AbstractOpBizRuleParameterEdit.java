// Stand-in for the platform: the base of an operation rule's parameter editor: the original parameter (JSON in the "value" parameter), and on OK the checked parameter returned.
package kd.bos.metadata.entity.operation;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.PropertyEditHelper;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.EntityMetadataUtil;

public abstract class AbstractOpBizRuleParameterEdit extends AbstractFormPlugin {
    public abstract boolean checkParameter();

    public abstract String getParameter();

    @Override
    public void initialize() {
        addClickListeners("btnok");
    }

    @Override
    public void click(EventObject e) {
        if ("btnok".equals(((Control) e.getSource()).getKey()) && checkParameter()) {
            getView().returnDataToParent(getParameter());
            getView().close();
        }
    }

    /** a value of the parameter the editor was opened with, or the default if it has none */
    protected Object getOriParameterValue(String key, Object defaultValue) {
        String json = getView().getFormShowParameter().getCustomParam("value");
        if (StringUtils.isBlank(json)) {
            return defaultValue;
        }
        Object value = SerializationUtils.fromJsonString(json, Map.class).get(key);
        return value == null ? defaultValue : value;
    }

    /** the number of the entity whose operation this is */
    protected String getEntityNumber() {
        return EntityMetadataUtil.getEntityMetadata(new PropertyEditHelper().getEntityMeta(getView())).getRootEntity().getKey();
    }
}

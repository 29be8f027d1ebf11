// Stand-in for the platform: the base of an operation's parameter editor: shows the parameter (JSON in the "value" parameter), checks it on OK and returns it as JSON.
package kd.bos.metadata.entity.operation;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.PropertyEditHelper;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.metadata.entity.EntityMetadata;

public abstract class AbstractOpParameterPlugin<T> extends AbstractFormPlugin {
    private EntityMetadata entityMetadata;

    protected abstract T createNewOpParameter();

    protected abstract void showParameter(T parameter);

    protected abstract void returnParameter(T parameter);

    /** whether the parameter may be returned; if not, the message is in sbMsg */
    public abstract boolean check(StringBuilder sbMsg);

    @Override
    public void initialize() {
        addClickListeners("btnok");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void afterCreateNewData(EventObject e) {
        String json = getView().getFormShowParameter().getCustomParam("value");
        T parameter = createNewOpParameter();
        if (StringUtils.isNotBlank(json)) {
            parameter = (T) SerializationUtils.fromJsonString(json, parameter.getClass());
        }
        showParameter(parameter);
    }

    @Override
    public void click(EventObject e) {
        if (!"btnok".equals(((Control) e.getSource()).getKey())) {
            return;
        }
        StringBuilder sbMsg = new StringBuilder();
        if (!check(sbMsg)) {
            getView().showTipNotification(sbMsg.toString());
            return;
        }
        T parameter = createNewOpParameter();
        returnParameter(parameter);
        getView().returnDataToParent(SerializationUtils.toJsonString(parameter));
        getView().close();
    }

    /** the design of the entity whose operation this is */
    protected EntityMetadata getEntityMetadata() {
        List<Map<String, Object>> items = new PropertyEditHelper().getEntityMeta(getView());
        if (entityMetadata == null && !items.isEmpty()) {
            entityMetadata = EntityMetadataUtil.getEntityMetadata(items);
        }
        return entityMetadata;
    }
}

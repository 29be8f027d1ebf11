// Stand-in for the platform: an open form: its model, page cache, controls and plug-ins made from its definition; it records what the user is shown.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Steps;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileList;

public class FormView implements IFormView {
    private final FormShowParameter showParameter;
    private final FormView parent;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormView> children = new ArrayList<>();
    private DataModel model;
    private Object returnData;
    private boolean closed;

    protected FormView(FormShowParameter showParameter, FormView parent) {
        this.showParameter = showParameter;
        this.parent = parent;
        if (parent != null) {
            showParameter.setParentPageId(parent.getPageId());
        }
    }

    /** opens a form as the platform does: definition, model, controls, plug-ins, then the events of a new form */
    public static FormView open(FormShowParameter showParameter) {
        return open(showParameter, null);
    }

    private static FormView open(FormShowParameter showParameter, FormView parent) {
        FormView view = showParameter instanceof ListShowParameter
                ? new ListView((ListShowParameter) showParameter, parent) : showParameter instanceof BillShowParameter
                ? new BillView((BillShowParameter) showParameter, parent) : new FormView(showParameter, parent);
        OPEN_VIEWS.put(view.getPageId(), view);
        view.start();
        return view;
    }

    protected void start() {
        FormDefinition definition = FormDefinition.load(showParameter.getFormId());
        if (definition == null) {
            throw new IllegalArgumentException("no form definition: " + showParameter.getFormId());
        }
        MainEntityType type = definition.getEntityType();
        model = newModel(type);
        for (Map.Entry<String, String> kind : definition.getControlKinds().entrySet()) {
            Control control = newControl(kind.getValue());
            control.setKey(kind.getKey());
            control.setView(this);
            if (control instanceof FieldEdit) {
                ((FieldEdit) control).setProperty(propertyOf(type, kind.getKey()));
            }
            controls.put(kind.getKey(), control);
        }
        List<String> pluginNames = new ArrayList<>(definition.getPlugins());
        pluginNames.addAll(showParameter.getCustPlugins());
        createPlugins(pluginNames);
        for (AbstractFormPlugin plugin : plugins) {
            model.addDataModelChangeListener(plugin);
        }
        EventObject event = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(event));
        plugins.forEach(p -> p.afterCreateNewData(event));
        plugins.forEach(p -> p.beforeBindData(event));
        plugins.forEach(p -> p.afterBindData(event));
    }

    protected void createPlugins(List<String> classNames) {
        for (String className : classNames) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + className, e);
            }
        }
    }

    static kd.bos.dataentity.metadata.IDataEntityProperty propertyOf(MainEntityType type, String key) {
        if (type.getProperty(key) != null) {
            return type.getProperty(key);
        }
        for (kd.bos.dataentity.metadata.IDataEntityProperty property : type.getProperties()) {
            if (property instanceof kd.bos.entity.property.EntryProp) {
                kd.bos.dataentity.metadata.IDataEntityProperty field =
                        ((kd.bos.entity.property.EntryProp) property).getDynamicCollectionItemPropertyType().getProperty(key);
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    private static Control newControl(String kind) {
        switch (kind) {
            case "basedata":
                return new BasedataEdit();
            case "mulbasedata":
                return new MulBasedataEdit();
            case "entry":
                return new EntryGrid();
            case "label":
                return new Label();
            case "steps":
                return new Steps();
            case "mobilelist":
                return new MobileList();
            case "container":
                return new Container();
            case "combo":
                return new ComboEdit();
            case "text":
            case "checkbox":
                return new FieldEdit();
            default:
                return new Control();
        }
    }

    /** opens a child form of this one and gives its view */
    public FormView openChild(FormShowParameter parameter) {
        FormView child = open(parameter, this);
        children.add(child);
        return child;
    }

    protected void childClosed(FormView child) {
        if (child instanceof ListView) {
            ((ListView) child).returnToF7();
        }
        callBack(child);
    }

    public String getPageId() {
        return showParameter.getPageId();
    }

    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    public IDataModel getModel() {
        return model;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    public IFormView getParentView() {
        return parent;
    }

    public void showForm(FormShowParameter parameter) {
        openChild(parameter);
    }

    public void showErrorNotification(String message) {
        notifications.add(message);
    }

    public void showTipNotification(String message) {
        notifications.add(message);
    }

    public void updateView(String key, int row) {
        // nothing to refresh: the stand-in has no client
    }

    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    public void close() {
        closed = true;
        OPEN_VIEWS.remove(getPageId());
        plugins.forEach(p -> p.pageRelease(new EventObject(this)));
        if (parent != null) {
            parent.childClosed(this);
        }
    }

    /** the notifications and messages the user was shown, in order */
    public List<String> getNotifications() {
        return notifications;
    }

    /** the forms this one opened, in order */
    public List<FormView> getChildren() {
        return children;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    private static final Map<String, FormView> OPEN_VIEWS = new ConcurrentHashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();

    /** the model a form of this kind holds */
    protected DataModel newModel(MainEntityType type) {
        return new DataModel(type);
    }

    /** the open form with the page id, or null */
    public static FormView findView(String pageId) {
        return pageId == null ? null : OPEN_VIEWS.get(pageId);
    }

    public IFormView getView(String pageId) {
        return findView(pageId);
    }

    public IFormView getViewNoPlugin(String pageId) {
        return findView(pageId);
    }

    /** a child closed with a CloseCallBack: the plug-in that it names hears it, with the child's return data */
    private void callBack(FormView child) {
        CloseCallBack callBack = child.getFormShowParameter().getCloseCallBack();
        if (callBack == null) {
            return;
        }
        ClosedCallBackEvent event = new ClosedCallBackEvent(this, callBack.getActionId(), child.getReturnData());
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            if (plugin.getClass().getName().equals(callBack.getClassName())) {
                plugin.closedCallBack(event);
            }
        }
    }

    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    /** whether the control shows: true unless a plug-in hid it */
    public boolean isVisible(String key) {
        return !Boolean.FALSE.equals(visible.get(key));
    }

    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    /** whether the control may be edited: true unless a plug-in locked it */
    public boolean isEnabled(String key) {
        return !Boolean.FALSE.equals(enabled.get(key));
    }

    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new HashMap<>()).putAll(metadata);
    }

    /** what plug-ins changed of the control's metadata (tips, ...) */
    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.getOrDefault(key, new HashMap<>());
    }

    public void showMessage(String message) {
        notifications.add(message);
    }

    public void sendFormAction(IFormView view) {
        // nothing to send: the stand-in has no client
    }

    /** the platform builds the page's plug-ins from the cached show parameter on the next request; the stand-in adds the new ones now */
    public void cacheFormShowParameter() {
        List<String> added = new ArrayList<>();
        for (String className : showParameter.getCustPlugins()) {
            boolean exists = false;
            for (AbstractFormPlugin plugin : plugins) {
                exists = exists || plugin.getClass().getName().equals(className);
            }
            if (!exists) {
                added.add(className);
            }
        }
        int first = plugins.size();
        createPlugins(added);
        EventObject event = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins.subList(first, plugins.size())) {
            model.addDataModelChangeListener(plugin);
            plugin.initialize();
            plugin.registerListener(event);
        }
    }

    /** the plug-ins of the form, in order */
    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    /** the page's services: its page cache */
    public Object getService(Class<?> type) {
        return type == IPageCache.class ? pageCache : null;
    }

    public void updateView(String key) {
        // nothing to refresh: the stand-in has no client
    }

    public void updateView() {
        // nothing to refresh: the stand-in has no client
    }
}

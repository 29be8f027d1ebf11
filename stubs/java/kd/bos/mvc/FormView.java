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
        FormView view = showParameter instanceof kd.bos.bill.MobileBillShowParameter
                ? new MobileBillView((kd.bos.bill.MobileBillShowParameter) showParameter, parent)
                : showParameter instanceof ListShowParameter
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
                ((FieldEdit) control).setProperty(model.getProperty(kind.getKey()));
            }
            controls.put(kind.getKey(), control);
        }
        for (Control control : controls.values()) {
            if (control instanceof Container) {
                for (com.fasterxml.jackson.databind.JsonNode item : definition.getControl(control.getKey()).path("items")) {
                    ((Container) control).getItems().add(controls.get(item.asText()));
                }
            }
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
        kd.bos.entity.datamodel.events.BizDataEventArgs bizData = new kd.bos.entity.datamodel.events.BizDataEventArgs(this);
        plugins.forEach(p -> p.createNewData(bizData));
        if (bizData.getDataEntity() != null) {
            model.useDataEntity((kd.bos.dataentity.entity.DynamicObject) bizData.getDataEntity());
        }
        if (bizData.isFireAfterCreateNewData()) {
            plugins.forEach(p -> p.afterCreateNewData(event));
        }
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
            case "toolbar":
                return new kd.bos.form.control.Toolbar();
            case "tree":
                return new kd.bos.form.control.TreeView();
            case "tab":
                return new kd.bos.form.container.Tab();
            case "filtergrid":
                return new kd.bos.form.control.FilterGrid();
            case "combo":
                return new kd.bos.form.field.ComboEdit();
            case "text":
            case "multilang":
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
        kd.bos.form.CloseCallBack callBack = child.getFormShowParameter().getCloseCallBack();
        if (callBack != null) {
            beginRequest();
        }
        for (AbstractFormPlugin plugin : callBack == null ? new ArrayList<AbstractFormPlugin>() : plugins) {
            if (plugin.getClass().getName().equals(callBack.getClassName())) {
                plugin.closedCallBack(new kd.bos.form.events.ClosedCallBackEvent(this, callBack.getActionId(), child.getReturnData()));
            }
        }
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

    /**
     * Opens and starts the child at once, running its plug-in events inside this call, whereas the
     * platform only asks the client to show the form and builds it on a later request.
     */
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
        if (closed) {
            return;
        }
        closed = true;
        for (FormView child : new ArrayList<>(children)) {
            child.close();
        }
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

    private final Map<String, Boolean> enabled = new java.util.HashMap<>();
    private final Map<String, Boolean> visible = new java.util.HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new java.util.HashMap<>();
    private final List<String> clientCalls = new ArrayList<>();

    public void setEnable(Boolean enable, String... keys) {
        setEnable(enable, -1, keys);
    }

    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            enabled.put(row < 0 ? key : key + "#" + row, enable);
        }
    }

    /** whether the control (in a row of its entry, or -1) is enabled: what setEnable last said for it, else true */
    public boolean isEnable(String key, int row) {
        Boolean value = row < 0 ? null : enabled.get(key + "#" + row);
        value = value == null ? enabled.get(key) : value;
        return value == null || value;
    }

    public void showSuccessNotification(String message) {
        notifications.add(message);
    }

    public void sendFormAction(IFormView view) {
        // the stand-in has no client to send the other view's actions to
    }

    public IFormView getView(String pageId) {
        return findView(pageId);
    }

    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /** whether the control may be edited: true unless a plug-in locked it */
    public boolean isEnabled(String key) {
        return isEnable(key, -1);
    }

    public boolean isVisible(String key) {
        return !Boolean.FALSE.equals(visible.get(key));
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass == IPageCache.class) {
            return (T) pageCache;
        }
        if (serviceClass == kd.bos.form.IClientViewProxy.class) {
            return (T) new kd.bos.form.IClientViewProxy() {
                public void invokeControlMethod(String key, String method, Object... args) {
                    clientCalls.add(key + "." + method + java.util.Arrays.toString(args));
                }

                public void addAction(String action, Map<String, Object> args) {
                    clientCalls.add(action + args);
                    applyClientAction(action, args);
                }
            };
        }
        return null;
    }

    /** the control methods invoked on the client, in order */
    public List<String> getClientCalls() {
        return clientCalls;
    }

    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(metadata);
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    private static final Map<String, FormView> OPEN_VIEWS = new ConcurrentHashMap<>();

    /** the model a form of this kind holds */
    protected DataModel newModel(MainEntityType type) {
        return new DataModel(type);
    }

    /** the open form with the page id, or null */
    public static FormView findView(String pageId) {
        return pageId == null ? null : OPEN_VIEWS.get(pageId);
    }

    /**
     * Gives the same view, plug-ins included, as getView; the platform's getViewNoPlugin gives the
     * view without loading its plug-ins.
     */
    public IFormView getViewNoPlugin(String pageId) {
        return findView(pageId);
    }

    public void showMessage(String message) {
        notifications.add(message);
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

    private final List<String> confirmations = new ArrayList<>();
    private kd.bos.form.ConfirmCallBackListener confirmCallBack;

    public String getEntityId() {
        return showParameter.getFormId();
    }

    public void updateView() {
        // nothing to refresh: the stand-in has no client
    }

    public void updateView(String key) {
        // nothing to refresh: the stand-in has no client
    }

    /**
     * Records the message and keeps only the latest callback; nothing is shown and no answer
     * arrives until answerConfirm is called, whereas the platform shows a message box on the
     * client.
     */
    public void showConfirm(String message, kd.bos.form.MessageBoxOptions options, kd.bos.form.ConfirmCallBackListener callBack) {
        confirmations.add(message);
        confirmCallBack = callBack;
    }

    /** the confirmations the user was asked, in order */
    public List<String> getConfirmations() {
        return confirmations;
    }

    /** the user answers the last confirmation: the plug-ins hear it by its call-back id */
    public void answerConfirm(kd.bos.form.MessageBoxResult result) {
        beginRequest();
        kd.bos.form.events.MessageBoxClosedEvent event =
                new kd.bos.form.events.MessageBoxClosedEvent(this, confirmCallBack.getCallBackId(), result);
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.confirmCallBack(event);
        }
    }

    /**
     * a new request from the client: as the platform does, the plug-ins are made anew (their fields keep nothing from
     * earlier requests; what lasts is in the model and the page cache) and register their listeners again
     */
    public void beginRequest() {
        List<String> classNames = new ArrayList<>();
        for (AbstractFormPlugin plugin : plugins) {
            classNames.add(plugin.getClass().getName());
        }
        for (Control control : controls.values()) {
            clearListeners(control);
        }
        if (model != null) {
            clearListeners(model);
        }
        plugins.clear();
        createPlugins(classNames);
        EventObject event = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins) {
            if (model != null) {
                model.addDataModelChangeListener(plugin);
            }
            plugin.initialize();
            plugin.registerListener(event);
        }
    }

    /** empties the listener lists of a control or model (its collection fields named ...listeners / ...Listeners) */
    private static void clearListeners(Object target) {
        for (Class<?> type = target.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.util.Collection.class.isAssignableFrom(field.getType()) && field.getName().toLowerCase().endsWith("listeners")) {
                    try {
                        field.setAccessible(true);
                        ((java.util.Collection<?>) field.get(target)).clear();
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** the operation's message, or its errors, shown to the user */
    public void showOperationResult(kd.bos.entity.operate.result.OperationResult result, String operateName) {
        notifications.add(result.getMessage() != null ? result.getMessage()
                : operateName + "：" + String.join("；", result.getAllErrorOrValidateInfo()));
    }

    /** what the client does with an action sent to it: "setEnable" enables or disables the controls of its keys */
    private void applyClientAction(String action, Map<String, Object> args) {
        if ("setEnable".equals(action)) {
            setEnable((Boolean) args.get("enable"), (String[]) args.get("keys"));
        }
    }
}

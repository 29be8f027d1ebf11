/*
 * Keeps a list of ExtControlElement as JSON in a form view's page cache under one fixed key, and
 * copies settings between that cache and form controls in both directions. loadView reads the list
 * from the parent of the plugin's view and pushes checkbox values and grid row flags into the
 * current model, matched by model type. doReceiveXML goes the other way: it reads a child view's
 * checkboxes and grid rows, merges the resulting elements into the cached list by hashCode and
 * writes the whole list back. The model list used by doReceiveXML is fetched from
 * ExtControlModelFactory once per helper instance and then reused.
 */
package kd.bos.designer.botp.extcontrol.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.extcontrol.common.WBExtControlConstant;
import kd.bos.designer.botp.extcontrol.model.WBViewExtControlModel;
import kd.bos.designer.botp.extcontrol.model.factory.ExtControlModelFactory;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class WBDataHelper implements WBExtControlConstant {

    /**
     * Page cache key for the serialized element list; reads and writes only meet when they use the
     * same view's cache.
     */
    private final static String FORMID_CONVERTRULE_EXTCONTROL_XML = "botp_convertrul_extcontrol_xml";
    private List<WBViewExtControlModel> wbViewModelListener;

    /**
     * Filled on the first call and kept in the field, so later calls return the same list without
     * asking the factory again.
     */
    private List<WBViewExtControlModel> getWBViewModelListener() {
        if(wbViewModelListener == null) {
            wbViewModelListener = ExtControlModelFactory.getWBViewModelListener();
        }
        return wbViewModelListener;
    }

    /**
     * A missing or blank cache entry yields a new empty list rather than null, so callers can
     * iterate the result directly.
     */
    public List<ExtControlElement> getExtControlElements(IFormView parentView) {
        final String json = parentView.getPageCache().get(FORMID_CONVERTRULE_EXTCONTROL_XML);
        if (StringUtils.isBlank(json)) {
            return new ArrayList(0);
        } else {
            return SerializationUtils.fromJsonStringToList(
                    json, ExtControlElement.class);
        }
    }

    /**
     * Overwrites the whole cached entry, so callers must pass the complete list and not only the
     * changed elements.
     */
    public void refreshExtControlElements(final IFormView parentView, final List<ExtControlElement> elements) {
        parentView.getPageCache().put(FORMID_CONVERTRULE_EXTCONTROL_XML, SerializationUtils.toJsonString(elements));
    }

    /**
     * Reads the cached elements from the parent view and applies them to the current view's model
     * for each given model; returns early when nothing is cached.
     */
    public void loadView(AbstractFormPlugin formPlugin, List<WBViewExtControlModel> wbViewExtControlModels) {
        List<ExtControlElement> elements = getExtControlElements(formPlugin.getView().getParentView());
        if (CollectionUtils.isEmpty(elements)) {
            return;
        }

        // 根据模型类型->ExtControlElement 映射表
        Map<Integer, ExtControlElement> globalContainerElementsByModelType = new HashMap<>();
        Map<Integer, ExtControlElement> multiSelectElementsByModelType = new HashMap<>();
        // One element per model type is kept for each kind; if two elements share kind and model
        // type, the later one wins, and elements of other kinds are ignored.
        for(ExtControlElement element : elements) {
            int modelType = element.getModelType();
            int type = element.getType();
            if(type == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType()) {
                globalContainerElementsByModelType.put(modelType, element);
            }
            if (type == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType()) {
                multiSelectElementsByModelType.put(modelType, element);
            }
        }

        for(WBViewExtControlModel wbViewExtControlModel : wbViewExtControlModels) {
            // 同步勾选项
            ExtControlElement globalContainerElement = globalContainerElementsByModelType.get(wbViewExtControlModel.getModelEnum().getType());
            if(globalContainerElement != null) {
                List<ExtControlParam.Param> params = globalContainerElement.getExtControlParam().getParams();
                for (ExtControlParam.Param param : params) {
                    // Each param key is used as a field key of the current model, so a
                    // global-condition param sets the checkbox of the same name.
                    formPlugin.getView().getModel().setValue(param.getKey(), param.isEnable());
                }
            }

            // 同步表格多选框
            ExtControlElement multiSelectElement = multiSelectElementsByModelType.get(wbViewExtControlModel.getModelEnum().getType());
            if(multiSelectElement != null) {
                DynamicObjectCollection entryEntity = formPlugin.getView().getModel()
                        .getEntryEntity(wbViewExtControlModel.getEntryKey());
                // Rows are indexed by their number column so params can find them by key; two rows
                // with the same number make Collectors.toMap throw IllegalStateException.
                final Map<Object, DynamicObject> entryDataByNumber
                        = entryEntity.stream()
                        .collect(Collectors.toMap(data ->  data.get(wbViewExtControlModel.getTableColumn4Number()), data -> data));

                List<ExtControlParam.Param> params = multiSelectElement.getExtControlParam().getParams();
                for (ExtControlParam.Param param : params) {
                    DynamicObject data = entryDataByNumber.get(param.getKey());
                    if (data != null) {
                        // seq is 1-based while setValue takes a 0-based row index, so a row with
                        // seq 3 is written at index 2.
                        formPlugin.getView().getModel().setValue(wbViewExtControlModel.getTableColumn4EnableEdit(),
                                param.isEnable(), (( Integer) data.get("seq") - 1));
                        // The prohibit-delete column is optional; when its key is blank only the
                        // enable-edit flag is synced.
                        if(StringUtils.isNotBlank(wbViewExtControlModel.getTableColumn4ProhibitDelete())) {
                            formPlugin.getView().getModel().setValue(wbViewExtControlModel.getTableColumn4ProhibitDelete(),
                                    param.isNoDelete(), (( Integer) data.get("seq") - 1));
                        }
                    }
                }
            }
        }
    }

    /**
     * 接收参数
     */
    public void doReceiveXML(AbstractFormPlugin parentFormPlugin, String childPageId) {
        // If no view exists for the page id, the cached list is left untouched.
        final IFormView childFormView = parentFormPlugin.getView().getView(childPageId);
        if (childFormView == null) {
            return;
        }

        // Elements built from the child view replace cached elements with an equal hashCode;
        // cached elements that match no new one are kept and written back unchanged.
        final Map<Integer, ExtControlElement> extControlElementMaps = getExtControlElementMaps(parentFormPlugin);
        for (WBViewExtControlModel wbViewModel : getWBViewModelListener()) {
            appendElement(childFormView, wbViewModel, extControlElementMaps);
        }
        // Writes to the parent plugin's own view, which is the view that loadView reads as its
        // parent view.
        refreshExtControlElements(parentFormPlugin.getView(), new ArrayList<>(extControlElementMaps.values()));
    }

    /**
     * 按 hashCode 建立已缓存元素的映射表
     */
    private Map<Integer, ExtControlElement> getExtControlElementMaps(final AbstractFormPlugin parentFormPlugin) {
        // A repeated hashCode aborts with a RuntimeException before any merge, so the cache is not
        // rewritten.
        final List<ExtControlElement> elements = getExtControlElements(parentFormPlugin.getView());
        final Map<Integer, ExtControlElement>
                elementsByHashCode = new HashMap<>(elements.size());
        for(ExtControlElement element : elements) {
            if(elementsByHashCode.containsKey(element.hashCode())){
                // 理论上不应该进入这里
                throw new RuntimeException("botp extcontrol error, WBDataHelper#appendElement duplicate primary key");
            }
            elementsByHashCode.put(element.hashCode(), element);
        }
        return elementsByHashCode;
    }

    private void appendElement(IFormView childFormView, WBViewExtControlModel wbViewModel,
                               Map<Integer, ExtControlElement> elementsByHashCode) {
        // The global-condition element may be absent, but the multi-select builder always returns
        // one, so every model replaces its multi-select element on each receive.
        Optional<ExtControlElement> globalCondition = buildMeta4GlobalCondition(childFormView, wbViewModel);
        globalCondition.ifPresent(extControlElement -> {
            elementsByHashCode.put(extControlElement.hashCode(), extControlElement);
        });

        Optional<ExtControlElement> multiSelect = buildMeta4MultiSelect(childFormView, wbViewModel);
        multiSelect.ifPresent(extControlElement -> {
            elementsByHashCode.put(extControlElement.hashCode(), extControlElement);
        });
    }

    private Optional<ExtControlElement> buildMeta4GlobalCondition(IFormView childFormView, WBViewExtControlModel wbViewModel) {
        // Models without a global container contribute no global element, and any cached one for
        // them stays as it was.
        if(StringUtils.isBlank(wbViewModel.getGlobalContainer())) {
            return Optional.empty();
        }

        DynamicObject dataEntity = childFormView.getModel().getDataEntity(true);
        ExtControlElement extControlElement = ExtControlElement.createNewInstanceByGlobalCondition(wbViewModel.getModelEnum().getType());
        Container container = (Container) childFormView.getControl(wbViewModel.getGlobalContainer());
        List<Control> items = container.getItems();
        for(Control item : items) {
            // Only checked items are stored, each with the value true, so on load unchecked boxes
            // keep their current value rather than being cleared.
            Boolean ischeck = (Boolean) dataEntity.get(item.getKey());
            if (!ischeck) {
                continue;
            }
            extControlElement.getExtControlParam().addParam(new ExtControlParam.Param(item.getKey(), ischeck));
        }
        return Optional.of(extControlElement);
    }

    private Optional<ExtControlElement> buildMeta4MultiSelect(IFormView childFormView, WBViewExtControlModel wbViewModel) {
        // Returned even when no row qualifies, so an empty element clears the earlier multi-select
        // settings for this model type.
        ExtControlElement extControlElement = ExtControlElement.createNewInstanceByMultiSelect(wbViewModel.getModelEnum().getType());
        DynamicObjectCollection entryEntity = childFormView.getModel().getEntryEntity(wbViewModel.getEntryKey());
        for(DynamicObject dynamicObject : entryEntity) {
            final Boolean ischeckForEdit = (Boolean) dynamicObject.get(wbViewModel.getTableColumn4EnableEdit());
            // Stays false when the model has no prohibit-delete column, so only the edit flag
            // decides whether the row is kept.
            Boolean prohibitDelete = false;
            if(StringUtils.isNotBlank(wbViewModel.getTableColumn4ProhibitDelete())) {
                prohibitDelete = (Boolean) dynamicObject.get(wbViewModel.getTableColumn4ProhibitDelete());
            }
            // A row is stored if either flag is set; its number column becomes the param key that
            // loadView later matches against.
            if (!ischeckForEdit && ! prohibitDelete) {
                continue;
            }
            extControlElement.getExtControlParam().addParam(new ExtControlParam.Param((String) dynamicObject.get(wbViewModel.getTableColumn4Number()),
                    ischeckForEdit, false, prohibitDelete));
        }
        return Optional.of(extControlElement);
    }

}

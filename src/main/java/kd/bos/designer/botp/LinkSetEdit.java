/*
 * Backs a designer dialog that edits a link-set setting: tracker and write-back snapshot table
 * names, two plugin lists, and a grid of link rows. Each row holds a parent entity, a link entity
 * key, a link table name and control-field ids. On new data it derives default table names from
 * the root entity's table, then loads the link-set map passed in and may lock inherited parts. The
 * page cache carries the entity combo list, the serialized plugin lists and the locked row keys
 * and fields between row clicks, pickers and save. OK sends the edited map back to the parent
 * view, and the modal plugin and field pickers write their results back through close callbacks.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.PropertyEditHelper;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.LinkSet;
import kd.bos.metadata.entity.LinkSetItem;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.extensible.ExtLockTypeEnum;
import kd.bos.metadata.extensible.ExtensibleDao;

/**
 * Listens to row clicks on the link grid so that each click re-filters the parent-entity combo and
 * resets the lock state of the delete button and the control fields.
 */
public class LinkSetEdit extends AbstractFormPlugin implements RowClickEventListener {
    /**
     * KEY_ constants are control and field keys on this form; the LINKSETKEY_ constants below are
     * keys of the link-set map exchanged with the parent view.
     */
    private final static String KEY_TRACKER_TABLE = "trackertable";
    private final static String KEY_WBSNAP_TABLE = "wbsnaptable";
    private final static String KEY_PLUGIN = "plugin";
    private final static String KEY_CONVRULE_PLUGIN = "convruleplugin";
    private final static String KEY_ENTITYLK = "entryentity_lk";
    private final static String KEY_PARENT_ENTITYID = "parententityid";
    private final static String KEY_LINK_ENTITY_KEY = "linkentitykey";
    private final static String KEY_TABLENAME = "tablename";
    private final static String KEY_CTRLFIELD = "ctrlfield";
    private final static String KEY_CTRLFIELD_DESC = "ctrlfielddesc";

    private final static String KEY_BTN_OK = "btnok";
    private final static String KEY_BTN_CANCEL = "btncancel";

    private final static String LINKSETKEY_TRACKER_TABLE = "TrackerTable";
    private final static String LINKSETKEY_WBSNAP_TABLE = "WbSnapTable";

    /**
     * These two keys also serve as page-cache keys for the serialized plugin lists in setPlugs and
     * getPlugs.
     */
    private final static String LINKSETKEY_PLUGINS = "PlugIns";
    private final static String LINKSETKEY_CONVRULE_PLUGINS = "ConvRulePlugIns";

    private final static String LINKSETKEY_ITEMS = "Items";
    private final static String LINKSETKEY_LINK_ENTITYKEY = "LinkEntityKey";
    private final static String LINKSETKEY_PARENT_ENTITYID = "ParentEntityId";
    private final static String LINKSETKEY_TABLENAME = "TableName";
    private final static String LINKSETKEY_CTRLFLDIDS = "CtrlFldIds";

    /**
     * Custom-param key used both for the incoming link-set map and for the plugin list sent to and
     * returned from the plugin form.
     */
    private final static String VALUE = "value";
    /**
     * Page-cache key for the full JSON combo list, so againBuildComboItems can always start again
     * from every entity.
     */
    private final static String ENTITY_ITEMS_CACHE = "entityItemsCache";
    private static Log log = LogFactory.getLog(LinkSetEdit.class);

    /**
     * Filled lazily by getEntityMetadata; while the context has no entity items it stays null and
     * is looked up again on the next call.
     */
    private EntityMetadata entityMeta;

    @Override
    public void initialize() {
        super.initialize();
        // Clicks on the plugin fields and the control-field description are handled in click(),
        // where they open the matching picker.
        this.addClickListeners(
                KEY_BTN_OK,
                KEY_BTN_CANCEL,
                KEY_PLUGIN,
                KEY_CONVRULE_PLUGIN,
                KEY_CTRLFIELD_DESC
        );
        // Grid row clicks are routed to entryRowClick on this plugin.
        EntryGrid grid = (EntryGrid) this.getControl(KEY_ENTITYLK);
        grid.addRowClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Defaults are written before setLinkSet, so non-blank table names in the incoming map
        // replace them and blank ones keep them; a root table t_x gives t_x_tc and t_x_wb.
        fillTrackTable();
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Object v = showParameter.getCustomParam(VALUE);
        // Only a Map value is loaded; with anything else the dialog keeps its defaults and no
        // locking is applied.
        if (v instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> linkSet = (Map<String, Object>) showParameter.getCustomParam(VALUE);
            this.setLinkSet(linkSet);
            // Locking runs after setLinkSet because lockEntryRowData reads the grid rows it has
            // just filled.
            lockLinkConfig();
        }
    }

    /**
     * 锁定关联关系设置
     */
    private void lockLinkConfig() {
        // Without the itemId param, or when no metadata is found for it, nothing is locked.
        String entityId = (String) getView().getFormShowParameter().getCustomParam("itemId");
        if (entityId == null) {
            return;
        }
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
        if (entityMetadata == null) {
            return;
        }
        // Asks for the extension lock type of the LinkSet property on the root entity; only
        // speciallock triggers any locking.
        ExtLockTypeEnum lockType = ExtensibleDao.getExtLockType(entityMetadata, "Field", entityMetadata.getModelType(), entityMetadata.getRootEntity()
                .getPkId(), "LinkSet");
        if (ExtLockTypeEnum.speciallock.equals(lockType)) {
            // Under the lock the table names become read-only, the plugin field loses its clear
            // button, and inherited link rows are locked.
            this.getView().setEnable(Boolean.FALSE, new String[]{KEY_TRACKER_TABLE, KEY_WBSNAP_TABLE});
            deleteTextClearButton();
            lockEntryRowData(entityId, entityMetadata);
        }
    }

    /**
     * 锁定关联实体与子实体项操作
     */
    private void lockEntryRowData(String entityId, EntityMetadata entityMetadata) {
        // Collects the inherited link items from the parent metadata as strings of the form
        // parentEntityId@tableName@ctrlFldIds, such as billhead@t_x_lk@f1,f2; a null field list is
        // written as the text null.
        @SuppressWarnings("unchecked")
        Set<String> oriLinkSetItems = (Set<String>) ExtensibleDao.getBasePropIds(getPageCache(), MetaCategory.Entity,
                entityId,entityMetadata.getParentId(), "LinkSet", false, o -> {
                    Set<String> strings = new HashSet<>(8);
                    List<LinkSetItem> items = ((LinkSet) o).getItems();
                    if (items != null && !items.isEmpty()) {
                        for (LinkSetItem lsi : items) {
                            strings.add(String.format("%1$s@%2$s@%3$s", lsi.getParentEntityId(), lsi.getTableName(), lsi.getCtrlFldIds()));
                        }
                    }
                    return strings;
                });
        // Cached so entryRowClick can look up a row's locked control fields without reading the
        // metadata again.
        getPageCache().put("oriLinkSetItems_cache", SerializationUtils.toJsonString(oriLinkSetItems));
        // Drops the field part to get row keys: billhead@t_x_lk@f1,f2 becomes billhead@t_x_lk.
        Set<String> oriLinkSetItemKeys = new HashSet<>(oriLinkSetItems.size());
        for (String s : oriLinkSetItems) {
            oriLinkSetItemKeys.add(String.format("%1$s@%2$s", s.split("@")[0], s.split("@")[1]));
        }
        getPageCache().put("oriLinkSetItemsKey_cache", SerializationUtils.toJsonString(oriLinkSetItemKeys));
        // Rows whose parent entity and table match an inherited item get those two cells disabled;
        // seq is 1-based, so subtracting 1 gives the row index.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(KEY_ENTITYLK);
        for (DynamicObject dyn : entryEntity) {
            String s = String.format("%1$s@%2$s", dyn.getString(KEY_PARENT_ENTITYID), dyn.getString(KEY_TABLENAME));
            if (oriLinkSetItemKeys.contains(s)) {
                this.getView().setEnable(Boolean.FALSE, dyn.getInt("seq") - 1, KEY_PARENT_ENTITYID, KEY_TABLENAME);
            }
        }
        IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
        // Calls the grid's setColEditorProp client method on the control-field description column,
        // setting property sx to false.
        clientViewProxy.invokeControlMethod(KEY_ENTITYLK, "setColEditorProp", new Object[]{KEY_CTRLFIELD_DESC, "sx", false});
    }

    /**
     * 删除输入框的清空X按钮
     */
    private void deleteTextClearButton() {
        // Builds the nested map item -> showClearButton=false that updateControlMetadata applies
        // to the plugin field.
        Map<String, Object> editor = new HashMap<String, Object>();
        Map<String, Object> item = new HashMap<String, Object>();
        editor.put("showClearButton", false);
        item.put("item", editor);
        this.getView().updateControlMetadata(KEY_PLUGIN, item);
    }

    @Override
    public void entryRowClick(final RowClickEvent evt) {
        // 重新组织组件数据，移除已经选好的实体条目
        try {
            // The combo is rebuilt first, and any failure is only logged, so the lock checks below
            // still run.
            againBuildComboItems();
        } catch (Exception e) {
            log.error(e);
        }
        if(evt.getRow() < 0) return;

        // An empty key cache means no lock was applied, so the delete button and lockFields_cache
        // are left as they are.
        String oriLinkSetItemsKeyCache = getPageCache().get("oriLinkSetItemsKey_cache");
        if (StringUtils.isBlank(oriLinkSetItemsKeyCache)) {
            return;
        }
        Set<String> oriLinkSetItemKeys = (Set<String>) SerializationUtils.fromJsonString(oriLinkSetItemsKeyCache, Set.class);
        // Builds the same parentEntityId@tableName key as lockEntryRowData; deleting an inherited
        // row is blocked by disabling btndel.
        String s = String.format("%1$s@%2$s", this.getModel().getValue(KEY_PARENT_ENTITYID, evt.getRow()), this.getModel().getValue(KEY_TABLENAME, evt.getRow()));;
        if (oriLinkSetItemKeys.contains(s)) {
            this.getView().setEnable(Boolean.FALSE, "btndel");
        } else {
            this.getView().setEnable(Boolean.TRUE, "btndel");
        }
        // Finds the inherited item whose string starts with the row key: key billhead@t_x_lk
        // matches billhead@t_x_lk@f1,f2 and gives {f1, f2}; if several match, the last one read
        // wins.
        String items = getPageCache().get("oriLinkSetItems_cache");
        Set<String> fields = new HashSet<>(10);
        if (StringUtils.isNotBlank(items)) {
            @SuppressWarnings("unchecked")
            Set<String> strings = (Set<String>) SerializationUtils.fromJsonString(items, Set.class);
            for (String ss : strings) {
                if (ss.startsWith(s)) {
                    // Only a string that splits into exactly three parts has a field list;
                    // otherwise, or when the list is blank, the set stays empty.
                    String fs = ss.split("@").length == 3 ? ss.split("@")[2] : "";
                    if (StringUtils.isNotBlank(fs)) {
                        fields = new HashSet<String>(Arrays.asList(fs.split(",")));
                    }
                }
            }
        }
        // Written on every click that passes the key check, so showCtrlFieldList sends the clicked
        // row's locked fields, or an empty set.
        getPageCache().put("lockFields_cache", SerializationUtils.toJsonString(fields));
    }


    /**
     * Restores the full cached combo list, then hides every parent entity id already chosen in any
     * grid row.
     */
    private void againBuildComboItems() {
        String entityItemsStr = getPageCache().get(ENTITY_ITEMS_CACHE);
        if (StringUtils.isBlank(entityItemsStr)) {
            return;
        }
        List<ComboItem> comboItems = SerializationUtils.fromJsonStringToList(entityItemsStr, ComboItem.class);
        DynamicObjectCollection entryentityLk = this.getModel().getEntryEntity(KEY_ENTITYLK);
        for (DynamicObject entryentity : entryentityLk) {
            Object o = entryentity.get(KEY_PARENT_ENTITYID);
            if (o == null) {
                continue;
            }
            String parententityid = o.toString();
            for (ComboItem comboItem : comboItems) {
                if (parententityid.equals(comboItem.getValue())) {
                    comboItem.setItemVisible(false);
                }
            }
        }
        // The combo editor of the parent-entity column receives the filtered list.
        ComboEdit entryEditor = (ComboEdit) this.getView().getControl(KEY_PARENT_ENTITYID);
        entryEditor.setComboItems(comboItems);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        // After rows are deleted, the row-click logic runs again on the first selected row so
        // removed entities reappear and the delete button matches that row; with no selection it
        // stops.
        if ("deleteentry".equals(e.getOperateKey())) {
            EntryGrid entryGrid = (EntryGrid)this.getControl(KEY_ENTITYLK);
            int[] selectRows = entryGrid.getSelectRows();
            if (selectRows.length == 0) {
                return;
            }
            int currentRow = selectRows[0];
            entryRowClick(new RowClickEvent(this, currentRow));
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Filled after binding, so the full entity list is cached before any row click filters it.
        this.fillEntityCombo();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // A new parent entity sets the derived key and table; clearing the description also blanks
        // the stored control-field ids so the two never disagree.
        if (e.getProperty().getName().equalsIgnoreCase(KEY_PARENT_ENTITYID)) {
            this.changeParentEntity();
        }
        if(e.getProperty().getName().equalsIgnoreCase(KEY_CTRLFIELD_DESC)){
            // Only the first entry of the change set is checked.
            if(StringUtils.isBlank(e.getChangeSet()[0].getNewValue())){
                this.getModel().setValue(KEY_CTRLFIELD,"");
            }
        }
    }



    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctrlSource = (Control) evt.getSource();
        if (ctrlSource.getKey().equalsIgnoreCase(KEY_BTN_OK)) {
            // OK builds the return map from the grid and cache, hands it to the parent view and
            // closes this dialog.
            Map<String, Object> returnData = this.getLinkSet();
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        } else if (ctrlSource.getKey().equalsIgnoreCase(KEY_PLUGIN)) {
            this.showPlugForm(KEY_PLUGIN);
        } else if (ctrlSource.getKey().equalsIgnoreCase(KEY_CONVRULE_PLUGIN)) {
            this.showPlugForm(KEY_CONVRULE_PLUGIN);
        } else if (ctrlSource.getKey().equalsIgnoreCase(KEY_CTRLFIELD_DESC)) {
            this.showCtrlFieldList();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // Action ids match the keys given to CloseCallBack in showCtrlFieldList and showPlugForm;
        // picked fields are written to the current row, and a null result leaves it unchanged.
        if (e.getActionId().equalsIgnoreCase(KEY_CTRLFIELD_DESC)) {
            int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTITYLK);
            this.setCtrlFields((String)e.getReturnData(), rowIndex);
        } else if (e.getActionId().equalsIgnoreCase(KEY_PLUGIN)) {
            // A null result leaves the current plugin list unchanged.
            if (e.getReturnData() == null) {
                return;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> para = (Map<String, Object>) e.getReturnData();
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> plugins = (List<Map<String, Object>>) para.get(VALUE);
            this.setPlugs(KEY_PLUGIN, plugins);
        } else if (e.getActionId().equalsIgnoreCase(KEY_CONVRULE_PLUGIN)) {
            if (e.getReturnData() == null) {
                return;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> para = (Map<String, Object>) e.getReturnData();
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> plugins = (List<Map<String, Object>>) para.get(VALUE);
            this.setPlugs(KEY_CONVRULE_PLUGIN, plugins);
        }
    }

    // 定义内部使用的函数
    /**
     * @return 获取附属实体的元数据对象 {@link EntityMetadata}
     */
    private EntityMetadata getEntityMetadata() {
        // Returns the cached metadata when present; otherwise builds it from the context items, or
        // returns null if there are none.
        if (this.entityMeta != null) {
            return this.entityMeta;
        }
        List<Map<String, Object>> entityItems = this.getEntityItems();
        if (entityItems.size() > 0) {
            this.entityMeta = EntityMetadataUtil.getEntityMetadata(entityItems);
        }
        return this.entityMeta;
    }

    /**
     * @return 获取附属实体的实体项列表
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> getEntityItems() {
        // The context param is a list of lists; only the first inner list is used, and a missing
        // or empty context yields an empty list.
        List<List<Map<String, Object>>> context = (List<List<Map<String, Object>>>) this.getView().getFormShowParameter()
                .getCustomParams().get("context");
        if (context == null || context.size() == 0) {
            return new ArrayList<Map<String, Object>>();
        }
        return context.get(0);
    }

    /**
     * billhead selects the first main entity; any other id selects the entity item with that id,
     * ignoring case, and null is returned when none matches. The main entity is tested first, so
     * it is never matched by its own id.
     */
    private Entity<?, ?> getParentEntity(final String parentEntityId) {
        EntityMetadata entityMetadata = this.getEntityMetadata();
        Entity<?, ?> parentEntity = null;
        for (EntityItem<?> entityItem : entityMetadata.getItems()) {
            if (entityItem instanceof MainEntity) {
                if (!parentEntityId.equalsIgnoreCase("billhead")) {
                    continue;
                }
                parentEntity = (MainEntity) entityItem;
            } else if (entityItem instanceof Entity) {
                if (!entityItem.getId().equalsIgnoreCase(parentEntityId)) {
                    continue;
                }
                parentEntity = (Entity<?, ?>) entityItem;
            } else {
                continue;
            }
            // Reached only after a match, so the loop ends at the first hit.
            break;
        }
        return parentEntity;
    }

    private void changeParentEntity() {
        // Acts on the grid's current row, so callers must make the edited row current first.
        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTITYLK);
        String parentEntityId = (String) this.getModel().getValue(KEY_PARENT_ENTITYID, rowIndex);
        if (StringUtils.isBlank(parentEntityId)) {
            return;
        }
        Entity<?, ?> parentEntity = this.getParentEntity(parentEntityId);
        if (parentEntity == null) {
            return;
        }
        // The main entity always maps to billhead_lk; an entry with key entryentity and table
        // t_x_e gives entryentity_lk and t_x_e_lk, and a blank key or table leaves the old cell
        // value.
        String parentEntityKey = parentEntity instanceof MainEntity ? "billhead" : parentEntity.getKey();
        String parentTableName = parentEntity.getTableName();
        if (StringUtils.isNotBlank(parentEntityKey)) {
            this.getModel().setValue(KEY_LINK_ENTITY_KEY, parentEntityKey + "_lk", rowIndex);
        }
        if (StringUtils.isNotBlank(parentTableName)) {
            this.getModel().setValue(KEY_TABLENAME, parentTableName + "_lk", rowIndex);
        }
		// 父实体变更后清空控制字段
        this.getModel().setValue(KEY_CTRLFIELD, "", rowIndex);
        this.getModel().setValue(KEY_CTRLFIELD_DESC, "", rowIndex);
    }

    /**
     * Blank table names keep the defaults from fillTrackTable; null plugin lists clear both the
     * field and the cache.
     */
    private void setLinkSet(final Map<String, Object> linkSet) {
        String trackerTable = (String) linkSet.get(LINKSETKEY_TRACKER_TABLE);
        String wbsnapTable = (String) linkSet.get(LINKSETKEY_WBSNAP_TABLE);
        if (StringUtils.isNotBlank(trackerTable)) {
            this.getModel().setValue(KEY_TRACKER_TABLE, trackerTable);
        }
        if (StringUtils.isNotBlank(wbsnapTable)) {
            this.getModel().setValue(KEY_WBSNAP_TABLE, wbsnapTable);
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> plugins = (List<Map<String, Object>>) linkSet.get(LINKSETKEY_PLUGINS);
        this.setPlugs(KEY_PLUGIN, plugins);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> convRulePlugins = (List<Map<String, Object>>) linkSet.get(LINKSETKEY_CONVRULE_PLUGINS);
        this.setPlugs(KEY_CONVRULE_PLUGIN, convRulePlugins);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> items = (List<Map<String, Object>>) linkSet.get(LINKSETKEY_ITEMS);
        // The grid is grown to the item count but never shrunk, and each row is made current
        // before it is filled.
        if (items != null && items.size() > 0) {
            int rowCount = this.getModel().getEntryRowCount(KEY_ENTITYLK);
            if (rowCount < items.size()) {
                this.getModel().batchCreateNewEntryRow(KEY_ENTITYLK, items.size() - rowCount);
            }
            for (int i = 0; i < items.size(); i++) {
                this.getModel().setEntryCurrentRowIndex(KEY_ENTITYLK, i);
                Map<String, Object> item = items.get(i);
                // changeParentEntity works on the current row and clears its control fields, so
                // the stored link key, table name and fields are written after the parent entity
                // id.
                this.getModel().setValue(KEY_PARENT_ENTITYID, item.get(LINKSETKEY_PARENT_ENTITYID), i);
                this.getModel().setValue(KEY_LINK_ENTITY_KEY, item.get(LINKSETKEY_LINK_ENTITYKEY), i);
                this.getModel().setValue(KEY_TABLENAME, item.get(LINKSETKEY_TABLENAME), i);
                this.setCtrlFields((String)item.get(LINKSETKEY_CTRLFLDIDS), i);
            }
        }
    }

    /**
     * Echoes itemId, metaType and propertyName back to the parent; rows with a blank parent entity
     * are skipped.
     */
    private Map<String, Object> getLinkSet() {
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("itemId", this.getView().getFormShowParameter().getCustomParams().get("itemId"));
        para.put("metaType", this.getView().getFormShowParameter().getCustomParams().get("metaType"));
        para.put("propertyName", this.getView().getFormShowParameter().getCustomParams().get("propertyName"));
        List<String> linkEntityKeys = new ArrayList<String>();
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        int rowCount = this.getModel().getEntryRowCount(KEY_ENTITYLK);
        for (int i = 0; i < rowCount; i++) {
            String parentEntityId = (String) this.getModel().getValue(KEY_PARENT_ENTITYID, i);
            String linkEntityKey = (String) this.getModel().getValue(KEY_LINK_ENTITY_KEY, i);
            String tableName = (String) this.getModel().getValue(KEY_TABLENAME, i);
            String ctrlFieldIds = (String) this.getModel().getValue(KEY_CTRLFIELD, i);
            if (StringUtils.isBlank(parentEntityId)) {
                continue;
            }
            Map<String, Object> item = new HashMap<String, Object>();
            item.put(LINKSETKEY_PARENT_ENTITYID, parentEntityId);
            item.put(LINKSETKEY_LINK_ENTITYKEY, linkEntityKey);
            item.put(LINKSETKEY_TABLENAME, tableName);
            item.put(LINKSETKEY_CTRLFLDIDS, ctrlFieldIds);
            items.add(item);
            linkEntityKeys.add(linkEntityKey);
        }
        String trackerTable = (String) this.getModel().getValue(KEY_TRACKER_TABLE);
        String wbSnapTable = (String) this.getModel().getValue(KEY_WBSNAP_TABLE);
        Map<String, Object> linkSet = new HashMap<String, Object>();
        linkSet.put(LINKSETKEY_TRACKER_TABLE, trackerTable);
        linkSet.put(LINKSETKEY_WBSNAP_TABLE, wbSnapTable);
        linkSet.put(LINKSETKEY_PLUGINS, this.getPlugs(KEY_PLUGIN));
        linkSet.put(LINKSETKEY_CONVRULE_PLUGINS, this.getPlugs(KEY_CONVRULE_PLUGIN));
        linkSet.put(LINKSETKEY_ITEMS, items);
        para.put(VALUE, linkSet);
        // The alias joins the kept link keys with semicolons, for example
        // billhead_lk;entryentity_lk.
        para.put("alias", StringUtils.join(linkEntityKeys, ";"));
        return para;
    }

    /**
     * Both locals start empty, so the blank checks always pass and the names come straight from
     * the root table; with no metadata or a blank root table, the fields are left untouched.
     */
    private void fillTrackTable() {
        EntityMetadata entityMetadata = this.getEntityMetadata();
        if (entityMetadata == null) {
            return;
        }
        String trackerTable = "";
        String wbsnapTable = "";
        String mainTable = entityMetadata.getRootEntity().getTableName();
        if (StringUtils.isBlank(mainTable)) {
            return;
        }
        if (StringUtils.isBlank(trackerTable) && StringUtils.isNotBlank(mainTable)) {
            trackerTable = mainTable + "_tc";
        }
        if (StringUtils.isBlank(wbsnapTable) && StringUtils.isNotBlank(mainTable)) {
            wbsnapTable = mainTable + "_wb";
        }
        this.getModel().setValue(KEY_TRACKER_TABLE, trackerTable);
        this.getModel().setValue(KEY_WBSNAP_TABLE, wbsnapTable);
    }

    private void fillEntityCombo() {
        List<ComboItem> comboItems = this.buildEntityItems();
        // The full list is cached before it is set, so later filtering can always start from every
        // entity.
        this.getPageCache().put(ENTITY_ITEMS_CACHE, SerializationUtils.toJsonString(comboItems));

        ComboEdit entryEditor = (ComboEdit) this.getView().getControl(KEY_PARENT_ENTITYID);
        entryEditor.setComboItems(comboItems);
    }

    /**
     * The list starts with a blank entry, then adds the main entity as billhead with a localized
     * caption and each other entity by id and name; items that are not entities are skipped.
     */
    private List<ComboItem> buildEntityItems() {
        String currLCId = Lang.get().toString();
        EntityMetadata entityMetadata = this.getEntityMetadata();
        List<ComboItem> comboItems = new ArrayList<ComboItem>();
        ComboItem blankItem = new ComboItem();
        blankItem.setValue("");
        blankItem.setCaption(new LocaleString());
        comboItems.add(blankItem);
        if (entityMetadata != null) {
            for (EntityItem<?> entityItem : entityMetadata.getItems()) {
                if (entityItem instanceof MainEntity) {
                    ComboItem comboItem = new ComboItem();
                    comboItem.setValue("billhead");
                    comboItem.setCaption(new LocaleString(currLCId,
                            ResManager.loadKDString("单据头", "LinkSetEdit_0", "bos-botp-formplugin")));
                    comboItems.add(comboItem);
                } else if (entityItem instanceof Entity) {
                    ComboItem comboItem = new ComboItem();
                    comboItem.setValue(entityItem.getId());
                    comboItem.setCaption(new LocaleString(currLCId, entityItem.getName().toString()));
                    comboItems.add(comboItem);
                }
            }
        }
        return comboItems;
    }

    /**
     * Builds a one-level tree with a root of id 0 named after the row's parent entity. Its
     * children are the decimal fields owned by that entity: items with a blank parent id for
     * billhead, or items whose parent id equals the entity id.
     */
    private void showCtrlFieldList() {
        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTITYLK);
        String parentEntityId = (String) this.getModel().getValue(KEY_PARENT_ENTITYID, rowIndex);
        if (StringUtils.isBlank(parentEntityId)) {
            return;
        }
        Entity<?, ?> parentEntity = this.getParentEntity(parentEntityId);
        if (parentEntity == null) {
            return;
        }
        EntityMetadata entityMetadata = this.getEntityMetadata();
        TreeNode rootNode = new TreeNode();
        rootNode.setChildren(new ArrayList<TreeNode>());
        rootNode.setId("0");
        rootNode.setText(parentEntity.getName().toString());
        rootNode.setIsOpened(true);
        for (EntityItem<?> entityItem : entityMetadata.getItems()) {
            boolean isMyField = false;
            if (parentEntityId.equalsIgnoreCase("billhead") && StringUtils.isBlank(entityItem.getParentId())) {
                isMyField = true;
            } else if (parentEntity.getId().equalsIgnoreCase(entityItem.getParentId())) {
                isMyField = true;
            }
            // Only decimal fields qualify; BigInt and integer fields are excluded explicitly.
            if (isMyField && (entityItem instanceof DecimalField) && !(entityItem instanceof BigIntField)
                    && !(entityItem instanceof IntegerField)) {
                TreeNode node = new TreeNode();
                node.setId(entityItem.getId());
                node.setText(entityItem.getName().toString());
                node.setParentid("0");
                rootNode.addChild(node);
            }
        }
        String ctrlFieldIds = (String) this.getModel().getValue(KEY_CTRLFIELD, rowIndex);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_selectfield");
        String nodesJson = SerializationUtils.toJsonString(rootNode);
        showParameter.getCustomParams().put("treenodes", nodesJson);
        showParameter.getCustomParams().put("ismulti", "true");
        // The row's current ids are sent as the preselected nodes in a multi-select picker.
        showParameter.getCustomParams().put("nodeids", ctrlFieldIds);
        // Passes the locked fields of the last clicked row; the value is null if no row click has
        // stored one yet.
        showParameter.getCustomParams().put("lockCtrlFields", this.getPageCache().get("lockFields_cache"));
        // The callback id KEY_CTRLFIELD_DESC sends the picked ids to setCtrlFields in
        // closedCallBack.
        showParameter.setCloseCallBack(new CloseCallBack(this, KEY_CTRLFIELD_DESC));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(showParameter);
    }

    /**
     * A null value changes nothing and a blank value clears both cells.
     */
    private void setCtrlFields(String selectedFieldIds, int rowIndex) {
        if (selectedFieldIds == null) {
            return;
        }
        // 为空时清空控制字段及其描述
        if (StringUtils.isBlank(selectedFieldIds)) {
            this.getModel().setValue(KEY_CTRLFIELD, "", rowIndex);
            this.getModel().setValue(KEY_CTRLFIELD_DESC, "", rowIndex);
            return;
        }
        // Ids are stored exactly as given, but the description lists only ids found in the
        // metadata: f1,f9 with no f9 gives just the name of f1.
        this.getModel().setValue(KEY_CTRLFIELD, selectedFieldIds, rowIndex);
        EntityMetadata entityMetadata = this.getEntityMetadata();
        String[] arr = StringUtils.split(selectedFieldIds, ",");
        List<String> fieldNames = new ArrayList<String>();
        for (String fieldId : arr) {
            EntityItem<?> fieldItem = entityMetadata.getItemById(fieldId);
            if (fieldItem != null) {
                fieldNames.add(fieldItem.getName().toString());
            }
        }
        this.getModel().setValue(KEY_CTRLFIELD_DESC, StringUtils.join(fieldNames.toArray(), ","), rowIndex);
    }

    /**
     * Opens the plugin editor as a modal form holding the current list; only the write-back plugin
     * field filters scripts by writebackplugin, and the convert-rule field sends a blank filter.
     */
    private void showPlugForm(String key) {
        List<Map<String, Object>> plugins = getPlugs(key);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("ide_plugins");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getCustomParams().put(VALUE, plugins);
        PropertyEditHelper editHelper = new PropertyEditHelper();
        String modelType = editHelper.getModelType(getView());
        String scriptTypeFilter = StringUtils.equals(key, KEY_PLUGIN) ? "writebackplugin" : ""; // 传入 writebackplugin
        String bizAppId = editHelper.getBizAppId(getView());
        // The form id sent to the editor is the root entity key of the metadata that
        // PropertyEditHelper reads from the view, not the context metadata.
        EntityMetadata entityMetadata = EntityMetadataUtil.getEntityMetadata(editHelper.getEntityMeta(getView()));
        showParameter.getCustomParams().put("modelType", modelType);
        showParameter.getCustomParams().put("scriptfiltertype", scriptTypeFilter);
        showParameter.getCustomParams().put("bizappid", bizAppId);
        showParameter.getCustomParams().put("formId", entityMetadata.getRootEntity().getKey());
        // The callback action equals the key, so closedCallBack knows which list to update.
        CloseCallBack closeCallBack = new CloseCallBack(this,key);
        showParameter.setCloseCallBack(closeCallBack);
        getView().showForm(showParameter);
    }

    /**
     * KEY_PLUGIN maps to the PlugIns cache key and any other key to ConvRulePlugIns. An empty list
     * clears both the cache and the field; otherwise the full JSON is cached and the field shows
     * the non-blank ClassName values joined by semicolons.
     */
    private void setPlugs(String key, List<Map<String, Object>> plugins) {
        String cacheKey = StringUtils.equals(key, KEY_PLUGIN) ? LINKSETKEY_PLUGINS : LINKSETKEY_CONVRULE_PLUGINS;
        if (plugins == null || plugins.size() == 0) {
            this.getPageCache().put(cacheKey, "");
            this.getModel().setValue(key, "");
            return;
        }
        this.getPageCache().put(cacheKey, SerializationUtils.toJsonString(plugins));
        // 显示控件只显示类名
        List<String> plugNames = new ArrayList<String>();
        for (Map<String, Object> plugin : plugins) {
            String className = (String) plugin.get("ClassName");
            if (StringUtils.isNotBlank(className)) {
                plugNames.add(className);
            }
        }
        this.getModel().setValue(key, StringUtils.join(plugNames.toArray(), ";"));
    }

    /**
     * Returns an empty list when either the cache or the displayed field is blank, so clearing the
     * field drops the list even if the cache still holds it; entries come back as generic maps.
     */
    private List<Map<String, Object>> getPlugs(String key) {
        String cacheKey = StringUtils.equals(key, KEY_PLUGIN) ? LINKSETKEY_PLUGINS : LINKSETKEY_CONVRULE_PLUGINS;
        String jsonStr = this.getPageCache().get(cacheKey);
        if (StringUtils.isBlank(jsonStr) || StringUtils.isBlank(this.getModel().getValue(key))) {
            return new ArrayList<Map<String, Object>>();
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> plugIns = (List<Map<String, Object>>) SerializationUtils.fromJsonStringToList(jsonStr, Map.class);
        return plugIns;
    }
}

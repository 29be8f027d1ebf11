/*
 * Loads a conversion rule object into the rule designer form and fills the option lists that form
 * needs. setRule copies each part of the rule, section by section, into header fields and entry
 * grids: base info, link entities, bill type maps, field maps, attachment panel maps, filters,
 * grouping, business rules, plugins and options. Before rows are written by index, each entry grid
 * is resized to match its source list by adding rows or deleting trailing rows. The source and
 * target main entity types come from the plugin's rule form helper; depending on the method, a
 * missing type clears a grid, returns early or throws KDBizException. Other public methods rebuild
 * combo items, toggle control visibility, auto-match source fields to target fields by key and
 * write the help texts.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.extcontrol.domain.ExtControlEditDomain;
import kd.bos.designer.botp.extcontrol.domain.ExtControlLockDomain;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.AttachmentPanelMapItem;
import kd.bos.entity.botp.AttachmentPanelMapPolicy;
import kd.bos.entity.botp.BillTypeMapItem;
import kd.bos.entity.botp.BillTypeMapPolicy;
import kd.bos.entity.botp.BizRulePolicy;
import kd.bos.entity.botp.CRBizRuleElement;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldConvertType;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.FieldMapPolicy;
import kd.bos.entity.botp.FilterPolicy;
import kd.bos.entity.botp.GroupByMode;
import kd.bos.entity.botp.GroupByPolicy;
import kd.bos.entity.botp.LinkEntityPolicy;
import kd.bos.entity.botp.LinkRecordType;
import kd.bos.entity.botp.PlugInPolicy;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.PictureProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Label;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.botp.layout.BotpLayoutManager;
import kd.bos.form.plugin.botp.layout.LayoutInfo;
import kd.bos.lang.Lang;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.metadata.treebuilder.FilterFieldBuildOption;
import kd.bos.metadata.treebuilder.FormTreeBuilder;

/**
 * Keeps the view, the owning ConvertRuleEdit plugin and the two extension-control domains; apart
 * from the layout manager it holds no rule state, and every read or write goes through the view's
 * model.
 */
class SetRuleHelper {
    /**
     * Resource project name passed to ResManager.loadKDString for each localized text built in
     * this class.
     */
    private static final String BOS_DESIGNER_PLUGIN = "bos-botp-formplugin";
    private static final String ENABLE = "enable";
    private IFormView view;
    private ConvertRuleEdit plugin;
    private ExtControlLockDomain extControlDomain;
    private ExtControlEditDomain extControlEditDomain;
	/**
	 * Queries PC and mobile layouts for the source and target forms when fillLayoutCombo builds
	 * its four layout lists.
	 */
	private BotpLayoutManager botpLayoutManager = new BotpLayoutManager();

	/**
	 * The same four collaborators are later handed to each new FieldEventHandler and, except the
	 * edit domain, to GetRuleHelper.
	 */
	public SetRuleHelper(IFormView view, ConvertRuleEdit plugin, ExtControlLockDomain extControlDomain, ExtControlEditDomain extControlEditDomain){
		this.view = view;
		this.plugin = plugin;
		this.extControlDomain = extControlDomain;
        this.extControlEditDomain = extControlEditDomain;
	}
	private IFormView getView(){
		return this.view;
	}
	/**
	 * Fetched from the view on each call instead of being cached, so writes always reach the
	 * view's current model.
	 */
	private IDataModel getModel(){
		return view.getModel();
	}

	/**
	 * Writes sections in a fixed order and finishes with the extension-control data, which is
	 * taken from the same rule after every grid has been filled.
	 */
	public void setRule(ConvertRuleElement rule){
        // Calls getDataEntity with true before any value is written; setAdvFilterPolicy makes the
        // same call before reading its entry collection.
        getModel().getDataEntity(true);

		// 基本信息
        this.setBaseInfo( rule);

		// 关联主实体
		this.setLinkEntryPolicy( rule);

		// 单据类型转换
		this.setBillTypeMapPolicy( rule);

		// 字段映射关系
        this.setFieldMapPolicy( rule);

		// 附件面板映射
        this.setAttachmentPanelMapPolicy( rule);

		// 过滤规则
        this.setFilterPolicy( rule);

        // 分单组合
        this.setGroupBy( rule);

		// 业务规则
        this.setBizRulePolicy( rule);

		// 插件
        this.setPluginPolicy( rule);

        // 动态选项
        this.setOptionPolicy(rule);

		// 扩展控制
        this.extControlDomain.updateExtControlDataFromConvertRule(this.view, rule);
	}
	/**
	 * Ties the visibility of fbillpush to the fautosave check box; when autosave is off the push
	 * flag is also forced to false, so a hidden flag cannot stay set.
	 */
	public void setBillPushAttr() {

        // The model value is cast straight to boolean, so this method expects fautosave to already
        // hold a Boolean.
        boolean isEnable= (boolean) this.getView().getModel().getValue("fautosave");

        if (isEnable){
            this.getView().setVisible(Boolean.TRUE, new String[]{"fbillpush"});

        }else{


            this.getView().setVisible(Boolean.FALSE, new String[]{"fbillpush"});
            // Clearing the value together with hiding it means a later read of fbillpush gives
            // false whenever fautosave is false.
            this.getModel().setValue("fbillpush",false);


        }
    }

	/**
	 * Copies the rule header into single fields. The run condition is stored twice, as JSON for
	 * round-tripping and as its readable expression description.
	 */
	private void setBaseInfo(ConvertRuleElement rule){
        RequestContext.get().getLang().toString();
		// 基本信息
		this.getModel().setValue("fid", rule.getId());
        this.getModel().setValue("fmulilangname", rule.getName());
		this.getModel().setValue("fenabled", rule.isEnabled());
		this.getModel().setValue("sysstatus", rule.getSysStatus());
		this.getModel().setValue("fvisibled", rule.isVisibled());
		this.getModel().setValue("fvisibledctrl", rule.isVisibledCtrl());
		this.getModel().setValue("fdrawvisibled", rule.isDrawVisibled());

		// fautosave is written before fbillpush; setBillPushAttr reads fautosave when deciding
		// whether fbillpush stays visible.
		this.getModel().setValue("fautosave", rule.isAutoSave());
		this.getModel().setValue("fbillpush", rule.isBillPush());

		// Both run-condition fields default to empty strings, so a rule without a run condition
		// clears any text left from a previously loaded rule.
		String runConditionJson = "";
		String runConditionDesc = "";
		if(rule.getRunCondition() != null){
			runConditionJson = SerializationUtils.toJsonString(rule.getRunCondition());
			runConditionDesc = rule.getRunCondition().getExprDesc();
		}
		this.getModel().setValue("fruncondition", runConditionJson);
		this.getModel().setValue("frunconditiondesc", runConditionDesc);
	}

	/**
	 * Writes the main link entities, their sub-entries, the four layouts and the link-record flag
	 * from the rule's LinkEntityPolicy.
	 */
	private void setLinkEntryPolicy( ConvertRuleElement rule){
		LinkEntityPolicy policy = rule.getLinkEntityPolicy();
		// 目标关联主实体
		this.getModel().setValue("ftargetentrykey", policy.getTargetEntryKey());
        //将包含子元素的下拉框控件刷新为可选范围
		this.changeTgtLinkEntity(policy.getTargetEntryKey());
		// Must come after changeTgtLinkEntity, which blanks ftargetsubentrykey and rebuilds its
		// options; in the reverse order the saved sub-entry would be wiped.
		this.getModel().setValue("ftargetsubentrykey", policy.getTargetSubEntryKey());

		// 源关联主实体
		this.getModel().setValue("fsourceentrykey", policy.getSourceEntryKey());
        //将包含子元素的下拉框控件刷新为可选范围
		this.changeSrcLinkEntity(policy.getSourceEntryKey());
		// Same ordering rule as the target side: changeSrcLinkEntity resets fsourcesubentrykey, so
		// the saved value is written afterwards.
		this.getModel().setValue("fsourcesubentrykey", policy.getSourceSubEntryKey());
        // Layout values are matched against the items fillLayoutCombo puts in these four combos.
        this.getModel().setValue("fsourcelayout", policy.getSourceLayout());
        this.getModel().setValue("fmobsourcelayout", policy.getMobSourceLayout());
        this.getModel().setValue("ftargetlayout", policy.getTargetLayout());
        this.getModel().setValue("fmobtargetlayout", policy.getMobTargetLayout());
		//保存数据记录
		if(policy.getLinkRecordType() == LinkRecordType.Link){
            // Only LinkRecordType.Link gives true; any other record type stores false.
            this.getModel().setValue("flinkrecord", true);
		}else{
            this.getModel().setValue("flinkrecord", false);
		}
	}
    /**
     * Fills the bill type map grid with one row per map item, in seq order. Adding rows and
     * testing are enabled only when both main types have a bill type property. Ids that do not
     * match any known combo item get a placeholder caption and their own combo entry, so the combo
     * can still show the stored value.
     */
    public void setBillTypeMapPolicy(ConvertRuleElement rule){

		// 添加行按扭
		BillTypeProp srcBillTypeProp = this.getBillTypeProp(plugin.getRuleFormHelper().getSrcMainType());
		BillTypeProp tgtBillTypeProp = this.getBillTypeProp(plugin.getRuleFormHelper().getTgtMainType());
		// Example: source has a bill type field but target does not, so enableAddRow is false and
		// both buttons are disabled.
		boolean enableAddRow = (srcBillTypeProp != null && tgtBillTypeProp != null);
        getView().setEnable(enableAddRow, new String[]{"bar_billtype_newentry", "bar_billtype_test"});

		// 处理分录行数
		BillTypeMapPolicy policy = rule.getBillTypeMapPolicy();
        // The grid is resized to the item count; e.g. 5 rows and 3 items deletes rows 4 and 3,
        // while 1 row and 3 items adds 2.
        int mapItemCount = policy.getItems().size();
		int rowCount = this.getModel().getEntryRowCount("billtypemappolicy");
		if(rowCount < mapItemCount){
            this.getModel().batchCreateNewEntryRow("billtypemappolicy", mapItemCount - rowCount);
		}
		if(rowCount > mapItemCount){
            // Deleting from the highest index down keeps the lower indices still to be deleted
            // valid.
            for( int rowIndex = rowCount - 1; rowIndex >= mapItemCount; rowIndex--){
                this.getModel().deleteEntryRow("billtypemappolicy", rowIndex);
			}
		}

        Map<String, ComboItem> sourceBillTypeItems = plugin.getRuleFormHelper().buildSourceBillTypeItems();
        Map<String, ComboItem> targetBillTypeItems = plugin.getRuleFormHelper().buildTargetBillTypeItems();
        // Replaces the policy's items with a seq-sorted copy, so row i below holds the i-th item
        // by seq and the rule object itself now holds the sorted order.
        policy.setItems(this.sortBillTypeMapItems(policy));
        for( int rowIndex = 0; rowIndex < mapItemCount; rowIndex++){
            BillTypeMapItem mapItem = policy.getItems().get(rowIndex);
            this.getModel().setValue("billtypemapitemid", mapItem.getId(), rowIndex);
            // "All" and "Others" match ignoring case but are stored in this exact spelling, since
            // they are special values rather than bill type ids.
            if(StringUtils.equalsIgnoreCase(mapItem.getSourceType(), "All")){
                this.getModel().setValue("sourcebilltype", "All", rowIndex);
            }else if(StringUtils.equalsIgnoreCase(mapItem.getSourceType(), "Others")){
                this.getModel().setValue("sourcebilltype", "Others", rowIndex);
            }else{
                // The numeric id is turned into text because the combo item keys are strings.
                String srcId = String.valueOf(mapItem.getSourceBillTypeId());
                this.getModel().setValue("sourcebilltype", srcId, rowIndex);
                if (sourceBillTypeItems.containsKey(srcId)) {
                    mapItem.setSourceBillTypeName(sourceBillTypeItems.get(srcId).getCaption().toString());
                } else {
                    // Example: id 42 missing from the combo gives a name from the localized
                    // "%s(未知类型)" pattern filled with 42, and that name is also added as a combo
                    // item keyed "42".
                    String srcName = String.format(ResManager.loadKDString("%s(未知类型)", "ConvertRuleEdit_12", BOS_DESIGNER_PLUGIN), String.valueOf(mapItem.getSourceBillTypeId()));
                    mapItem.setSourceBillTypeName(srcName);
                    ComboItem item = new ComboItem(new LocaleString(srcName), srcId);
                    sourceBillTypeItems.put(item.getId(), item);
                }
            }
            this.getModel().setValue("pushtype", mapItem.getPushType(), rowIndex);
            // A target bill type id of 0 means none is chosen, so the cell is set to an empty
            // string and no name is looked up.
            if (Long.compare(0L, mapItem.getTargetBillTypeId()) == 0) {
                this.getModel().setValue("targetbilltype", "", rowIndex);
            } else {
                String targetId = String.valueOf(mapItem.getTargetBillTypeId());
                if (targetBillTypeItems.containsKey(targetId)) {
                    mapItem.setTargetBillTypeName(targetBillTypeItems.get(targetId).getCaption().toString());
                } else {
                    String targetName = String.format(ResManager.loadKDString("%s(未知类型)", "ConvertRuleEdit_12", BOS_DESIGNER_PLUGIN), mapItem.getTargetBillTypeId());
                    mapItem.setTargetBillTypeName(targetName);
                    ComboItem item = new ComboItem(new LocaleString(targetName), targetId);
                    targetBillTypeItems.put(item.getId(), item);
                }
                this.getModel().setValue("targetbilltype", String.valueOf(mapItem.getTargetBillTypeId()), rowIndex);
            }
            // Computed after the source and target names were written back onto the item, so the
            // description uses the resolved or placeholder names.
            this.getModel().setValue("billtypemapitemdesc", mapItem.toString(), rowIndex);
        }

        // Combo items are replaced only after the loop, so placeholder entries added for unknown
        // ids are part of the final lists.
        ComboEdit sourceBillTypeEdit = (ComboEdit)this.getView().getControl("sourcebilltype");
        sourceBillTypeEdit.setComboItems(new ArrayList(sourceBillTypeItems.values()));
        ComboEdit targetBillTypeEdit = (ComboEdit)this.getView().getControl("targetbilltype");
        targetBillTypeEdit.setComboItems(new ArrayList(targetBillTypeItems.values()));
    }

    /**
     * Gives a new list sorted by seq in ascending order; a null policy gives an empty list.
     * List.sort is stable, so items with equal seq keep their original order.
     */
    private List<BillTypeMapItem> sortBillTypeMapItems(BillTypeMapPolicy policy){
        List<BillTypeMapItem> list = new ArrayList<>();
        if(policy != null){
            list.addAll(policy.getItems());
        }

        // 按从小到大排序
        list.sort(Comparator.comparingInt(BillTypeMapItem::getSeq));

        return list;
    }
    /**
     * 附件面板映射策略
     * @param rule
     */
    public void setAttachmentPanelMapPolicy(ConvertRuleElement rule) {
        // Builds one row per attachment panel on the target form, in layout order, and fills each
        // row from the map item with that target panel key, or from a blank item.
        MainEntityType tgtMainType = plugin.getRuleFormHelper().getTgtMainType();
        MainEntityType srcMainType = plugin.getRuleFormHelper().getSrcMainType();
        // Unlike setFieldMapPolicy, a missing main type here throws instead of clearing the grid.
        if (tgtMainType == null || srcMainType == null) {
            throw new KDBizException(ResManager.loadKDString("获取主实体类型失败", "ConvertRuleEdit_81", BOS_DESIGNER_PLUGIN));
        }
        // Panels are read from each form's runtime metadata, looked up by the main entity's name.
        List<ControlAp<?>> targetPanels = this.getAttachmentPanels(tgtMainType.getName());
        List<ControlAp<?>> sourcePanels = this.getAttachmentPanels(srcMainType.getName());
        // If either form has no panels, the grid is emptied and the combos are left as they were.
        if(targetPanels.isEmpty() || sourcePanels.isEmpty()){
            getModel().deleteEntryData("attachmentpanelmappolicy");
            return ;
        }
        this.initAttachmentPanelComboItems("sourceattachmentpanel", sourcePanels);
        this.initAttachmentPanelComboItems("targetattachmentpanel", targetPanels);
        //目标面板key为键
        AttachmentPanelMapPolicy policy = rule.getAttachmentPanelMapPolicy();
        // Keyed by target panel key; if two items share a key, the later one wins.
        Map<String, AttachmentPanelMapItem> attachMaps = new HashMap<>(16);
        Iterator<AttachmentPanelMapItem> itemIterator = policy.getItems().iterator();
        while(itemIterator.hasNext()){
            AttachmentPanelMapItem item = itemIterator.next();
            attachMaps.put(item.getTargetAttachmentPanel(), item);
        }
        // Row count follows the target form's panels, not the stored items, so items for panels no
        // longer on the form produce no row.
        int allAttachsCount = targetPanels.size();
        int rowCount = this.getModel().getEntryRowCount("attachmentpanelmappolicy");
        if(rowCount < allAttachsCount){
            this.getModel().batchCreateNewEntryRow("attachmentpanelmappolicy", allAttachsCount - rowCount);
        }
        if(rowCount > allAttachsCount){
            for(int rowIndex = rowCount - 1; rowIndex >= allAttachsCount; rowIndex--){
                this.getModel().deleteEntryRow("attachmentpanelmappolicy", rowIndex);
            }
        }
        // Example: target panels A and B with a stored item only for B give row 0 = A with blank
        // mapping and row 1 = B with its stored source panel and merge type.
        int rowIndex = 0;
        Iterator<ControlAp<?>> iterator = targetPanels.iterator();
        while(iterator.hasNext()){
            ControlAp<?> attachmentPanelAp = iterator.next();
            String targetKey = attachmentPanelAp.getKey();
            this.getModel().setValue("targetattachmentpanel", targetKey, rowIndex);
            AttachmentPanelMapItem item = attachMaps.get(targetKey);
            if(item != null){
                this.fillAttachmentPanelMapRow(item, rowIndex);
            }else{
                AttachmentPanelMapItem blankItem = new AttachmentPanelMapItem();
                this.fillAttachmentPanelMapRow(blankItem, rowIndex);
            }
            rowIndex++;
        }
    }

    /**
     * 初始化ComboEdit的ComboItems
     * @param comboKey
     * @param comboPanels
     */
    private void initAttachmentPanelComboItems(String comboKey,List<ControlAp<?>> comboPanels){
        // Each panel becomes a combo item with the panel name as its caption and the panel key as
        // its value.
        List<ComboItem> items = new ArrayList<>(comboPanels.size());
        Iterator<ControlAp<?>> panels = comboPanels.iterator();
        while(panels.hasNext()){
            ControlAp<?> attachmentPanelAp = panels.next();
            ComboItem item = new ComboItem(attachmentPanelAp.getName(), attachmentPanelAp.getKey());
            items.add(item);
        }
        // The result replaces the combo's whole item list, not just one row's choices.
        ComboEdit comboEdit = (ComboEdit)this.getView().getControl(comboKey);
        comboEdit.setComboItems(items);
    }

    /**
     * Writes the id, source panel and merge type; the target panel key is set by the caller before
     * this runs.
     */
    private void fillAttachmentPanelMapRow(AttachmentPanelMapItem attachMapItem, int rowIndex){
        this.getModel().setValue("attachmentpanelmapitemid", attachMapItem.getId(), rowIndex);
        this.getModel().setValue("sourceattachmentpanel", attachMapItem.getSourceAttachmentPanel(), rowIndex);
        this.getModel().setValue("attachmentmergetype", attachMapItem.getAttachmentPanelMergeType(), rowIndex);
    }

    /**
     * Gives the form's AttachmentPanelAp items sorted by parent id and then by index within the
     * parent.
     */
    private List<ControlAp<?>> getAttachmentPanels(String formId) {
        FormMetadata formMetadata = (FormMetadata)MetadataDao.readRuntimeMeta(
                MetadataDao.getIdByNumber(formId, MetaCategory.Form), MetaCategory.Form);
        // Only controls that are AttachmentPanelAp instances are kept; other controls on the form
        // are dropped.
        List<ControlAp<?>> attachmentPanels = formMetadata.getItems().stream()
                .filter(item -> (item instanceof AttachmentPanelAp)).collect(Collectors.toList());
        // Panels with no parent come first, then parent ids compare as strings, then index.
        // Example: (null,2), ("b",0), ("a",5) sort to (null,2), ("a",5), ("b",0).
        Collections.sort(attachmentPanels, new Comparator<ControlAp<?>>() {
            @Override
            public int compare(ControlAp<?> o1, ControlAp<?> o2) {
                int compareValue = 0;
                if (o1.getParentId() == null && o2.getParentId() == null) {
                    compareValue = 0;
                } else if (o1.getParentId() == null && o2.getParentId() != null) {
                    compareValue = -1;
                } else if (o1.getParentId() != null && o2.getParentId() == null) {
                    compareValue = 1;
                } else {
                    compareValue = o1.getParentId().compareTo(o2.getParentId());
                }
                if (compareValue != 0) {
                    return compareValue;
                }
                // Used only when both parents match (or both are null), so panels inside one
                // container keep their index order.
                return Integer.compare(o1.getIndex(), o2.getIndex());
            }
        });
        return attachmentPanels;
    }


	/**
	 * Builds one row per target field that can take a converted value, sorted by field sequence,
	 * and fills each row from the stored mapping for that field key or from a blank FieldMapItem.
	 */
	public void setFieldMapPolicy( ConvertRuleElement rule){
		MainEntityType targetMainType = plugin.getRuleFormHelper().getTgtMainType();
		MainEntityType sourceMainType = plugin.getRuleFormHelper().getSrcMainType();
		// Without both main types no field list can be built, so the grid is emptied instead.
		if(targetMainType == null || sourceMainType == null){
			this.getModel().deleteEntryData("fieldmappolicy");
			return;
		}

		// 目标字段key为键
		FieldMapPolicy policy = rule.getFieldMapPolicy();
		// Keyed by target field key; a duplicate key keeps the last mapping read.
		Map<String, FieldMapItem> fieldMaps = new HashMap<String, FieldMapItem>(16);
		Iterator<FieldMapItem> fieldIterator = policy.getFieldMaps().iterator();
		while(fieldIterator.hasNext()){
			FieldMapItem item = fieldIterator.next();
			fieldMaps.put(item.getTargetFieldKey(), item);
		}

		// 处理分录行数
		BillTreeBuildParameter billTreeBuildParameter = new BillTreeBuildParameter(targetMainType);
		int allFieldCount = 0;
		List<IDataEntityProperty> allFields = new ArrayList<>();
		Collection<EntityType> allEntityTypes = targetMainType.getAllEntities().values();
        Iterator entityTypeIterator = allEntityTypes.iterator();

        // The outer loop runs its body once: the inner loops drain every entity and field, then
        // the method returns.
        while(true) {
            while(entityTypeIterator.hasNext()) {
                EntityType entityType = (EntityType)entityTypeIterator.next();
                Collection<IDataEntityProperty> fields = entityType.getFields().values();
                Iterator filedIterator = fields.iterator();

                while(filedIterator.hasNext()) {
                    IDataEntityProperty property = (IDataEntityProperty)filedIterator.next();
                    // Properties that are not IFieldHandle are never listed, whatever entity they
                    // belong to.
                    if (property instanceof IFieldHandle) {
                        IFieldHandle fieldHandle = (IFieldHandle)property;
                        // A field is listed only if it is marked convert-to, EntityParseHelper
                        // accepts it as a conversion field, and the form does not exclude it.
                        if (fieldHandle.isConvertTote() && EntityParseHelper.isSupportConvField(targetMainType, property) && !billTreeBuildParameter.isFormDisVisitField(property)) {
                            allFields.add(property);
                            // Kept equal to allFields.size(); it drives the row reconciliation
                            // below.
                            ++allFieldCount;
                        }
                    }
                }
            }

            // Sorting by FieldSeqComparator fixes row order, so row indices line up with this
            // sorted list.
            allFields.sort(new FieldSeqComparator(targetMainType));
            int rowCount = this.getModel().getEntryRowCount("fieldmappolicy");
            if (rowCount < allFieldCount) {
                this.getModel().batchCreateNewEntryRow("fieldmappolicy", allFieldCount - rowCount);
            }

            if (rowCount > allFieldCount) {
                // Surplus rows are removed from the end so lower indices stay valid.
                for(int rowIndex = rowCount - 1; rowIndex >= allFieldCount; --rowIndex) {
                    this.getModel().deleteEntryRow("fieldmappolicy", rowIndex);
                }
            }

            int rowIndex = 0;
            Iterator allFieldIterator = allFields.iterator();

            while(allFieldIterator.hasNext()) {
                IDataEntityProperty property = (IDataEntityProperty)allFieldIterator.next();
                DynamicProperty field = (DynamicProperty)property;
                String targetFieldKey = field.getName();
                String targetFieldName = EntityParseHelper.buildPropFullCaption(property);
                this.getModel().setValue("ftargetfield", targetFieldKey, rowIndex);
                this.getModel().setValue("ftargetfieldname", targetFieldName, rowIndex);
                // Matched by field name, the same key used when building fieldMaps, so a mapping
                // whose target field is no longer listed gets no row.
                FieldMapItem item = fieldMaps.get(targetFieldKey);
                if (item != null) {
                    this.fillFieldMapRow(sourceMainType, item, rowIndex);
                } else {
                    FieldMapItem blankItem = new FieldMapItem();
                    this.fillFieldMapRow(sourceMainType, blankItem, rowIndex);
                }

                ++rowIndex;
            }

            return;
        }
	}

	/**
	 * Loads the rule's filter into the filter grid; a missing condition or missing inner
	 * FilterCondition gives an empty FilterCondition, so the grid is reset rather than keeping old
	 * content.
	 */
	public void setFilterCondition( ConvertRuleElement rule){
		FilterPolicy filterPolicy = rule.getFilterPolicy();
		FilterCondition filterCondition = null;
		if (filterPolicy.getCondition() == null || filterPolicy.getCondition().getFilterCondition() == null) {
                filterCondition = new FilterCondition();
			} else {
				filterCondition = filterPolicy.getCondition().getFilterCondition();
			}
		FilterGrid filterGrid = (FilterGrid)this.getView().getControl("filtergrid");
            filterGrid.SetValue(filterCondition);

    }

	/**
	 * Writes the simple filter description and the advanced-conditions flag, then rebuilds the
	 * advanced filter rows.
	 */
	public void setFilterPolicy( ConvertRuleElement rule){
		FilterPolicy filterPolicy = rule.getFilterPolicy();
        if (filterPolicy.getCondition().getDescription() == null) {
            this.getModel().setValue("filterdesc", null);
        } else {
            this.getModel().setValue("filterdesc", filterPolicy.getCondition().getDescription().toString());
        }
        // Only the flag is stored here; setFilterAp reads it to switch between the simple and
        // advanced panels.
        this.getModel().setValue("advanced_conditions", rule.getFilterPolicy().getAdvCondition());
        this.setAdvFilterPolicy(filterPolicy);

	}

	/**
	 * Rebuilds the adv_filter grid by clearing its collection and adding new DynamicObject rows
	 * directly, then refreshes that grid in the view.
	 */
	public void setAdvFilterPolicy(FilterPolicy filterPolicy){
		this.getModel().getDataEntity(true);
		DynamicObjectCollection rows = this.getModel().getEntryEntity("adv_filter");
        // Clearing first means no row from a previously loaded rule remains.
        rows.clear();
		// The entry type from the model's own entity type is needed to create rows that fit this
		// collection.
		EntryType entryType = (EntryType)this.getModel().getDataEntityType().getAllEntities().get("adv_filter");
        List<CRCondition> crConditions = new ArrayList();
        crConditions.addAll(filterPolicy.getConditionList());
        crConditions.sort(new Comparator<CRCondition>() {
            public int compare(CRCondition o1, CRCondition o2) {
                if (o1.getSeq() < o2.getSeq()) {
                    return -1;
                } else {
                    return o1.getSeq() > o2.getSeq() ? 1 : 0;
                }
            }
        });
        // Row seq is renumbered from 1 no matter what the stored seq values are; e.g. stored 10,
        // 20, 30 become 1, 2, 3 in the same order.
        int seq = 1;
        Iterator conditionIterator = crConditions.iterator();

        while(conditionIterator.hasNext()) {
            CRCondition condition = (CRCondition)conditionIterator.next();
            DynamicObject row = new DynamicObject(entryType);
            row.set("seq", seq);
            row.set("ft_id", condition.getId());
            row.set("advfilterenable", condition.isEnabled());
            // Each row carries the whole condition as JSON next to its id, enabled flag and
            // descriptions.
            row.set("advfilterjson", SerializationUtils.toJsonString(condition));
            row.set("filterexprdesc", condition.getExprTran());
            row.set("advfilterdesc", condition.getDescription());
            rows.add(row);
            ++seq;
        }
        // The rows were added to the collection rather than through the model's row methods, and
        // this refresh makes the grid show them.
        this.getView().updateView("adv_filter");
    }

    /**
     * Switches the filter tab between simple and advanced mode based on advanced_conditions.
     */
    public void setFilterAp() {

        // When true, the adv_filter tab is selected, fs_filter is hidden and fs_advfilter is
        // shown; when false, the reverse.
        boolean isEnable= (boolean) this.getView().getModel().getValue("advanced_conditions");

        if (isEnable){
            this.extControlEditDomain.changeTabSelected(this.plugin, "adv_filter");
            this.getView().setVisible(Boolean.FALSE, new String[]{"fs_filter"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"fs_advfilter"});
        }else{
            this.extControlEditDomain.changeTabSelected(this.plugin, "tbpage_filter");
            this.getView().setVisible(Boolean.TRUE, new String[]{"fs_filter"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"fs_advfilter"});
        }
    }

    /**
     * Resizes the business rule grid to the number of actions, then writes each action in seq
     * order with its JSON and description.
     */
    private void setBizRulePolicy(ConvertRuleElement rule){
        String entityKey ="bizrulepolicy";

        int rowCount = this.getModel().getEntryRowCount(entityKey);
        BizRulePolicy policy = rule.getBizRulePolicy();
        // No actions clears the whole grid; more actions than rows adds the difference; otherwise
        // surplus rows are deleted.
        if (policy.getActions().size() == 0){
            this.getModel().deleteEntryData(entityKey);
        }else if (policy.getActions().size() > rowCount){
            this.getModel().batchCreateNewEntryRow(entityKey, policy.getActions().size() - rowCount);
        }else{
            // Example: 4 rows and 2 actions deletes rows at index 3 then 2; equal counts delete
            // nothing.
            for (int i = rowCount; i > policy.getActions().size(); i--) {
                this.getModel().deleteEntryRow(entityKey, i - 1);
            }
        }
        List<CRBizRuleElement> bizRules = new ArrayList();
        bizRules.addAll(policy.getActions());
        // Sorted on a copy, so the policy's own list order is untouched.
        bizRules.sort(new Comparator<CRBizRuleElement>() {
            public int compare(CRBizRuleElement o1, CRBizRuleElement o2) {
                if (o1.getSeq() < o2.getSeq()) {
                    return -1;
                } else {
                    return o1.getSeq() > o2.getSeq() ? 1 : 0;
                }
            }
        });
        int i = 0;
        Iterator bizRuleIterator = bizRules.iterator();

        while(bizRuleIterator.hasNext()) {
            CRBizRuleElement bizRule = (CRBizRuleElement)bizRuleIterator.next();
            this.getModel().setValue("br_id", bizRule.getId(), i);
            this.getModel().setValue("br_enabled", bizRule.isEnabled(), i);
            // The whole action is serialized into the row so it can be rebuilt later from the
            // grid.
            this.getModel().setValue("br_bizruleitem", SerializationUtils.toJsonString(bizRule), i);
            this.getModel().setValue("br_bizruledesc", bizRule.getDescription().toString(), i);
            ++i;
        }
    }

	/**
	 * Same resize-and-fill pattern as setBizRulePolicy, applied to the plugin grid with plugins
	 * sorted by seq.
	 */
	private void setPluginPolicy(ConvertRuleElement rule){
        String entityKey = "pluginpolicy";
        int rowCount = this.getModel().getEntryRowCount(entityKey);
        PlugInPolicy policy = rule.getPlugInPolicy();
        int plugCount = policy.getPlugins().size();
        // Zero plugins empties the grid, so the loop below writes nothing.
        if (plugCount == 0) {
            this.getModel().deleteEntryData(entityKey);
        } else if (plugCount > rowCount) {
            this.getModel().batchCreateNewEntryRow(entityKey, plugCount - rowCount);
        } else {
            for (int i = rowCount; i > plugCount; --i) {
                this.getModel().deleteEntryRow(entityKey, i - 1);
            }
        }
        List<CRPlugin> crPlugins = new ArrayList<>();
        crPlugins.addAll(policy.getPlugins());
        crPlugins.sort(new Comparator<CRPlugin>() {
            public int compare(CRPlugin o1, CRPlugin o2) {
                if (o1.getSeq() < o2.getSeq()) {
                    return -1;
                } else {
                    return o1.getSeq() > o2.getSeq() ? 1 : 0;
                }
            }
        });
        int i = 0;
        Iterator pluginIterator = crPlugins.iterator();

        while(pluginIterator.hasNext()) {
            CRPlugin crPlugin = (CRPlugin)pluginIterator.next();
            this.getModel().setValue("f_pl_enabled", crPlugin.isEnabled(), i);
            // The plugin type is stored as text, the form of value this cell holds.
            this.getModel().setValue("f_pl_type", String.valueOf(crPlugin.getType()), i);
            this.getModel().setValue("f_pl_classname", crPlugin.getClassName(), i);
            this.getModel().setValue("f_pl_displayname", crPlugin.getDisplayName(), i);
            this.getModel().setValue("f_pl_description", crPlugin.getDescription(), i);
            // Besides the single columns, the full plugin is kept as JSON in the row.
            this.getModel().setValue("f_pl_plugin", SerializationUtils.toJsonString(crPlugin), i);
            ++i;
        }
	}

    /**
     * Copies the rule's option flags and report time range into header fields.
     */
    private void setOptionPolicy(ConvertRuleElement rule) {
        // Used as a marker: if the form has no pushmutex property, none of the option fields are
        // written.
        if (getModel().getProperty("pushmutex") != null) {
            getModel().setValue("pushmutex", rule.getOptionPolicy().isPushMutex());
            getModel().setValue("pushonetime", rule.getOptionPolicy().isPushOneTime());
            getModel().setValue("checkbaseenable", rule.getOptionPolicy().isCheckBaseEnable());
            getModel().setValue("mulcombobaseenable", rule.getOptionPolicy().getMulComboBaseEnableStr());
            getModel().setValue("createreport", rule.getOptionPolicy().isCreateReport());
            getModel().setValue("reportstarttime", rule.getOptionPolicy().getReportStartTime());
            getModel().setValue("reportendtime", rule.getOptionPolicy().getReportEndTime());
            getModel().setValue("convertsnapshot", rule.getOptionPolicy().isConvertSnapshot());
            getModel().setValue("withouttrim", rule.getOptionPolicy().isWithoutTrim());
        }
    }


    //ftargetsubentrykey控件可用的可选项都是取自主实体对应的实体集合中所包含的子元素
	public void changeTgtLinkEntity(String entityKey){
		// Clears the target sub-entry first, so a selection made for another main link entity
		// never carries over.
		this.getModel().setValue("ftargetsubentrykey", "");
		// A blank main entity hides the sub-entry combo and returns without rebuilding its items.
		if(StringUtils.isBlank(entityKey)){
            this.getView().setVisible(false, new String[]{"ftargetsubentrykey"});
			return;
		}

		List<SubEntryType> subEntrys = new ArrayList<SubEntryType>();
		// Collects SubEntryType entities whose parent name equals entityKey ignoring case; with no
		// target main type the list stays empty and the combo is hidden.
		if(plugin.getRuleFormHelper().getTgtMainType() != null){
			Collection<EntityType> entitys = plugin.getRuleFormHelper().getTgtMainType().getAllEntities().values();
			for(EntityType entity : entitys){
				if(entity instanceof SubEntryType && entity.getParent() != null
						&& entity.getParent().getName().equalsIgnoreCase(entityKey)){
					subEntrys.add((SubEntryType)entity);
				}
			}
		}

		// The combo is shown only when at least one sub-entry belongs to the chosen entity.
		if(subEntrys.size() == 0){
            this.view.setVisible(false, new String[]{"ftargetsubentrykey"});
		}else{
            this.view.setVisible(true, new String[]{"ftargetsubentrykey"});
		}
        // Items are rebuilt even when the list is empty, leaving only the blank item.
        this.fillLinkSubEntityCombo("ftargetsubentrykey", subEntrys);
	}

    //fsourcesubentrykey控件可用的可选项都是取自源单主实体对应的实体集合中所包含的子元素
	public void changeSrcLinkEntity(String entityKey){
        // Mirrors changeTgtLinkEntity for the source side: clears the value, then rebuilds and
        // shows or hides the options.
        this.getModel().setValue("fsourcesubentrykey", "");
		// A blank source entity hides the combo and leaves its old items in place.
		if(StringUtils.isBlank(entityKey)){
            this.getView().setVisible(false, new String[]{"fsourcesubentrykey"});
			return;
		}

		List<SubEntryType> subEntrys = new ArrayList<SubEntryType>();
		// Looks only at entities of the source main type.
		if(plugin.getRuleFormHelper().getSrcMainType() != null){
			Collection<EntityType> entitys = plugin.getRuleFormHelper().getSrcMainType().getAllEntities().values();
			for(EntityType entity : entitys){
				if(entity instanceof SubEntryType && entity.getParent() != null
						&& entity.getParent().getName().equalsIgnoreCase(entityKey)){
					subEntrys.add((SubEntryType)entity);
				}
			}
		}

		if(subEntrys.size() == 0){
            this.view.setVisible(false, new String[]{"fsourcesubentrykey"});
		}else{
            this.view.setVisible(true, new String[]{"fsourcesubentrykey"});
		}
        this.fillLinkSubEntityCombo("fsourcesubentrykey", subEntrys);
	}

	/**
	 * Fills the target and source entity combos and then the four layout combos from the current
	 * main types.
	 */
	public void fillLinkEntityCombo(){
        this.fillTgtLinkEntityCombo();
        this.fillSrcLinkEntityCombo();
        this.fillLayoutCombo();
	}

    /**
     * 填充布局ComboEdit的值
     */
    private void fillLayoutCombo() {
        // Builds four layout lists, PC and mobile for source and target. If either main type is
        // missing, every list is empty and all four combos get empty items.
        MainEntityType sourceMainType = plugin.getRuleFormHelper().getSrcMainType();
        MainEntityType targetMainType = plugin.getRuleFormHelper().getTgtMainType();
        // 源单布局
        List<ComboItem> sourceLayoutComboItemList = new ArrayList<>();
        // 源单移动布局
        List<ComboItem> sourceMobLayoutComboItemList = new ArrayList<>();
        // 目标单布局
        List<ComboItem> targetLayoutComboItemList = new ArrayList<>();
        // 目标单移动布局
        List<ComboItem> targetMobLayoutComboItemList = new ArrayList<>();

        // Each list starts with a default-layout item before any queried layouts are added.
        if (sourceMainType != null && targetMainType != null) {
            // 设置默认布局的comboItem
            initDefaultLayoutComboItem(sourceLayoutComboItemList, sourceMainType);
            initDefaultLayoutComboItem(sourceMobLayoutComboItemList, sourceMainType);
            initDefaultLayoutComboItem(targetLayoutComboItemList, targetMainType);
            // The target mobile default has the value name + "_mob", while the source mobile
            // default uses the plain entity name.
            initDefaultLayoutComboItem(targetMobLayoutComboItemList, targetMainType.getName() + "_mob");



            String sourceMainTypeName = sourceMainType.getName();
            String targetMainTypeName = targetMainType.getName();
            List<String> formIdList = new ArrayList<>(2);
            formIdList.add(sourceMainTypeName);
            formIdList.add(targetMainTypeName);
            // One query covers both forms; each result is routed by its entity number.
            List<LayoutInfo> layoutInfoList = botpLayoutManager.queryLayoutByFormId(formIdList, false);
            for (LayoutInfo layoutInfo : layoutInfoList) {
                String modelType = layoutInfo.getModelType();
                // PC lists take every model type except MobileBillFormModel; mobile lists take
                // BillFormModel, BaseFormModel and MobileBillFormModel, so bill and base layouts
                // appear in both.
                boolean pcModelType = !"MobileBillFormModel".equals(modelType);
                // Any other model type goes only to the PC lists.
                boolean mobileModelType = "BillFormModel".equals(modelType) || "BaseFormModel".equals(modelType) || "MobileBillFormModel".equals(modelType);
                boolean billOrBaseModelType = "BillFormModel".equals(modelType) || "BaseFormModel".equals(modelType);
                ComboItem comboItem = new ComboItem(new LocaleString(layoutInfo.getLayoutName()),
                        layoutInfo.getLayoutNumber());
                // Example: a BillFormModel layout of the source form goes to the source PC list
                // and, after a mobile-name lookup, to the source mobile list.
                if(sourceMainTypeName.equals(layoutInfo.getEntityNumber())) {
                    if (pcModelType) {
                        sourceLayoutComboItemList.add(comboItem);
                    }
                    if (mobileModelType) {
                        if (billOrBaseModelType) {
                            // BillFormModel、BaseFormModel类型需要把布局名设置为对应的移动布局名称
                            try {
                                // If the mobile-name lookup throws, that layout is left out of the
                                // mobile list and processing continues.
                                LocaleString mobileFormName = this.botpLayoutManager.queryMobileLayoutName(modelType, comboItem.getValue(), comboItem.getCaption().getLocaleValue());
                                // The source mobile item keeps the PC layout number as its value,
                                // with the mobile caption.
                                sourceMobLayoutComboItemList.add(new ComboItem(mobileFormName, comboItem.getValue()));
                            } catch (Exception e) {
                                // ignore
                            }
                        }else {
                            sourceMobLayoutComboItemList.add(comboItem);
                        }
                    }
                }

                // 源单与目标单可能是同一实体，不能用else if
                if (targetMainTypeName.equals(layoutInfo.getEntityNumber())) {
                    if (pcModelType) {
                        targetLayoutComboItemList.add(comboItem);
                    }
                    if (mobileModelType) {
                        if (billOrBaseModelType) {
                            // BillFormModel、BaseFormModel类型需要把布局名设置为对应的移动布局名称
                            try {
                                LocaleString mobileFormName = this.botpLayoutManager.queryMobileLayoutName(modelType, comboItem.getValue(), comboItem.getCaption().getLocaleValue());
                                // On the target side the value gets "_mob" appended; e.g. layout
                                // number L gives L on the source mobile list but L_mob here.
                                String formNumber = comboItem.getValue() + "_mob";
                                targetMobLayoutComboItemList.add(new ComboItem(mobileFormName, formNumber));
                            } catch (Exception e) {
                                // ignore
                            }
                        }else {
                            targetMobLayoutComboItemList.add(comboItem);
                        }
                    }
                }

            }
        }
        // 填充源单布局
        setComboItems("fsourcelayout", sourceLayoutComboItemList);
        // 填充源单移动布局
        setComboItems("fmobsourcelayout", sourceMobLayoutComboItemList);
        // 填充目标单布局
        setComboItems("ftargetlayout", targetLayoutComboItemList);
        // 填充目标单移动布局
        setComboItems("fmobtargetlayout", targetMobLayoutComboItemList);
    }

    /**
     * 填充源单关联实体字段ComboEdit的值
     */
    private void fillSrcLinkEntityCombo() {
        // Fills fsourceentrykey with the blank item, the header item and the source type's entry
        // entities.
        MainEntityType mainType = plugin.getRuleFormHelper().getSrcMainType();
        List<ComboItem> entryItems = this.buildEntryComboItems(mainType);
        ComboEdit entryEditor = (ComboEdit)this.getView().getControl("fsourceentrykey");
        entryEditor.setComboItems(entryItems);
    }

	/**
	 * Returns without change when the form has no control with this key.
	 */
	private void setComboItems(String comboEditKey, List<ComboItem> layoutComboItemList) {
		ComboEdit editor = (ComboEdit)this.getView().getControl(comboEditKey);
		// Only the editor's presence is checked, so an empty list still replaces its items.
		if (Objects.isNull(editor)){
			return;
		}
		editor.setComboItems(layoutComboItemList);
	}

    /**
     * 填充默认布局
     *
     * @param layoutComboItemList 布局ComboItemList
     * @param mainType            实体类型
     */
    private void initDefaultLayoutComboItem(List<ComboItem> layoutComboItemList, MainEntityType mainType) {
        // The default item's value is the entity's name.
        initDefaultLayoutComboItem(layoutComboItemList, mainType.getName());
    }

    /**
     * 填充默认布局
     *
     * @param layoutComboItemList 布局ComboItemList
     * @param comboItemValue      comboItem中的值
     */
    private void initDefaultLayoutComboItem(List<ComboItem> layoutComboItemList, String comboItemValue) {
        // Localized default-layout caption; its value identifies the entity's own form, or the
        // "_mob" form for the target mobile list.
        ComboItem defItem = new ComboItem(new LocaleString(ResManager.loadKDString("默认布局", "ConvertRuleEdit_13", BOS_DESIGNER_PLUGIN)), comboItemValue);
        layoutComboItemList.add(defItem);
    }

    /**
     * 填充目标单关联实体字段ComboEdit的值
     */
    private void fillTgtLinkEntityCombo() {
        // Fills ftargetentrykey the same way from the target main type.
        MainEntityType mainType = plugin.getRuleFormHelper().getTgtMainType();
        List<ComboItem> entryItems =this.buildEntryComboItems(mainType);
        ComboEdit entryEditor = (ComboEdit)this.getView().getControl("ftargetentrykey");
        entryEditor.setComboItems(entryItems);
    }

    /**
     * 填充单据实体可选范围
     * @param comboFldKey
     * @param subEntrys 当前mainType对应的实体的所有子元素的集合列表
     */
    private void fillLinkSubEntityCombo(String comboFldKey, List<SubEntryType> subEntrys){
        // The list begins with a blank item valued "", then one item per sub-entry with its name
        // as the value and its display name as the caption.
        List<ComboItem> subEntryItems = new ArrayList<ComboItem>(10);
        ComboItem blankItem = new ComboItem();
        blankItem.setValue("");
        blankItem.setCaption(new LocaleString());
        subEntryItems.add(blankItem);
        for(SubEntryType entity : subEntrys){
            ComboItem subEntryItem = new ComboItem();
            subEntryItem.setValue(entity.getName());
            subEntryItem.setCaption(entity.getDisplayName());
            subEntryItems.add(subEntryItem);
        }
        ComboEdit subEntryEditor = (ComboEdit)this.getView().getControl(comboFldKey);
        subEntryEditor.setComboItems(subEntryItems);
    }

    /**
     * Builds the mulcombobaseenable choices from every base data property on every entity of the
     * source type.
     */
    public void fillCheckBaseEnableCombo(){ //完成基础资料可检查范围组合可选项的下拉列表选项赋值
        ComboEdit propertyField = (ComboEdit)view.getControl("mulcombobaseenable"); //获取当前控件mulcombobaseenable的下拉列表框
        List<String> itemCaptions= new ArrayList(); //设置下拉列表框控件中数组内容且用作下拉列表框显示内容
        List<String> itemValues = new ArrayList(); //设置下拉列表框控件中数组值


        // This method throws when the source type is missing, while several fill methods here
        // simply return.
        if (plugin.getRuleFormHelper().getSrcMainType() == null) {
            throw new KDBizException(ResManager.loadKDString("获取主实体类型失败", "ConvertRuleEdit_81", BOS_DESIGNER_PLUGIN));
        }
        Map<String, EntityType> entities = plugin.getRuleFormHelper().getSrcMainType().getAllEntities(); //获取源单所有实体信息
        for (EntityType entityType : entities.values()) { //遍历所有实体
            DataEntityPropertyCollection properties = entityType.getProperties();
            for (IDataEntityProperty property : properties) { //遍历当前实体所有属性
                if (property instanceof BasedataProp) { //如果是基础资料属性就将当前属性作为基础资料可检查范围可选项
                    // A null display name falls back to the entity name.
                    String entityTypeDisplayName = entityType.getDisplayName() == null ? entityType.getName() : entityType.getDisplayName().toString(); //获取当前实体元素名称
                    // Every non-entry entity, including the header, is shown under the fixed
                    // header caption.
                    if (!(entityType instanceof EntryType)) { //如果不是分录则固定显示名称为单据头
                        entityTypeDisplayName = ResManager.loadKDString("单据头", "ConvertRuleEdit_14", BOS_DESIGNER_PLUGIN);
                    }
                    String propertyDisplayName = property.getDisplayName() == null ? property.getName() : property.getDisplayName().toString();
                    // Example: entry "Details" with property "Material" keyed material gives the
                    // caption "Details.Material (material)" and the value material.
                    String caption = String.format("%s.%s (%s)", entityTypeDisplayName, propertyDisplayName, property.getName());
                    itemCaptions.add(caption);
                    itemValues.add(property.getName()); //遍历赋值数组值
                }
            }
        }
        // Captions and values are parallel lists filled in the same loop, so index i pairs them.
        List<ComboItem> propertyItems = new ArrayList(itemCaptions.size()); //设置下拉列表items
        for (int i = 0; i < itemCaptions.size(); i++) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(itemCaptions.get(i)));
            comboItem.setValue(itemValues.get(i));
            propertyItems.add(comboItem);
        }
        propertyField.setComboItems(propertyItems); //填充下拉列表项
    }

    /**
     * 构造关联实体下拉项：空项、单据头及所有单据体（不含关联实体）
     * @param mainType
     */
    private List<ComboItem> buildEntryComboItems(MainEntityType mainType){
        // Produces a blank item, then a header item valued with the main type's name, then each
        // entry entity; a null main type gives only the blank item.
        List<ComboItem> entryItems = new ArrayList<ComboItem>();
        // The header caption is tagged with the current language id.
        String currLCId = Lang.get().toString();
        // 目标关联字段实体，加第一个空项
        ComboItem blankItem = new ComboItem();
        blankItem.setValue("");
        blankItem.setCaption(new LocaleString());
        entryItems.add(blankItem);

        // Header and entries are added only when a main type exists.
        if (mainType != null) {
            Map<String, EntityType> entitys = mainType.getAllEntities();

            // 目标关联字段实体，加单据头
            ComboItem headItem = new ComboItem();
            headItem.setValue(mainType.getName());
            headItem.setCaption(new LocaleString(currLCId, ResManager.loadKDString("单据头", "ConvertRuleEdit_14", BOS_DESIGNER_PLUGIN)));
            entryItems.add(headItem);

            // 目标关联字段实体，填充单据体，不包含关联实体
            for(EntityType entity : entitys.values()){
                // Link entry types and anything that is not an EntryType are skipped.
                if(entity instanceof LinkEntryType || !(entity instanceof EntryType)){
                    continue;
                }
                ComboItem entryItem = new ComboItem();
                entryItem.setValue(entity.getName());
                entryItem.setCaption(entity.getDisplayName());
                entryItems.add(entryItem);
            }
        }

        return entryItems;
    }

    /**
     * Gives the first BillTypeProp found in mainType.getProperties(), or null.
     */
    public BillTypeProp getBillTypeProp(MainEntityType mainType) {
        if (mainType == null) {
            return null;
        }
        // Returns at the first match, so when there are several bill type properties only the
        // first one in iteration order counts.
        for(IDataEntityProperty fld : mainType.getProperties()){
            if( fld instanceof BillTypeProp){
                return (BillTypeProp) fld;
            }
        }
        return null;
    }

    /**
     * Sets up the filter grid's columns for the source main type; without a source type the grid
     * is left unchanged.
     */
    public void fillFilterGridFields(){
        MainEntityType mainType = plugin.getRuleFormHelper().getSrcMainType();
        if (mainType == null) {
            return;
        }

        FilterFieldBuildOption option = new FilterFieldBuildOption();
        // Columns are built with compatible product mode turned on before invalid ones are
        // filtered out.
        option.setCompatibleProductMode(true);
        List<Map<String, Object>> cols = FormTreeBuilder.buildFilterColumns(mainType, option);
        // Columns are pruned before the grid receives them.
        this.removeInvalidFilterColumns(mainType, cols);
        FilterGrid filterGrid= (FilterGrid)this.getView().getControl("filtergrid");
        filterGrid.setEntityNumber(mainType.getName());
        filterGrid.setFilterColumns(cols);
    }

    /**
     * Removes null columns, columns without a fieldName and columns whose field is a PictureProp.
     */
    private void removeInvalidFilterColumns(MainEntityType entityType, List<Map<String, Object>> cols){
        Map<String, IDataEntityProperty> fields = entityType.getAllFields();
        Iterator<Map<String, Object>> iterator = cols.iterator();
        while(iterator.hasNext()){
            Map<String, Object> col = iterator.next();
            // A fieldName not found among the entity's fields gives null, which is not a
            // PictureProp, so that column is kept.
            if(col != null && col.get("fieldName") != null
                    && !(fields.get((String)col.get("fieldName")) instanceof PictureProp)){
                continue;
            }

            iterator.remove();
        }
    }

    /**
     * Sets the three group-by mode combos and the three group-by field grids from the rule's
     * GroupByPolicy.
     */
    public void setGroupBy(ConvertRuleElement rule) {
        // A rule with no source entity number leaves every grouping control unchanged.
        if (StringUtils.isBlank(rule.getSourceEntityNumber())) {
            return;
        }
        //设置值
        GroupByPolicy byPolicy = rule.getGroupByPolicy();

        // An unset mode falls back to the OneToOne value; the mode's numeric value is passed on as
        // text.
        this.fillGroupBillCombo(StringUtils.isBlank(byPolicy.getGroupByMode())?String.valueOf(GroupByMode.OneToOne.getValue()):String.valueOf(byPolicy.getGroupByMode().getValue()));
        this.fillGroupEntryCombo(StringUtils.isBlank(byPolicy.getGroupByMode2())?String.valueOf(GroupByMode.OneToOne.getValue()):String.valueOf(byPolicy.getGroupByMode2().getValue()));
        this.fillGroupSubEntryCombo(StringUtils.isBlank(byPolicy.getGroupByMode3())?String.valueOf(GroupByMode.OneToOne.getValue()):String.valueOf(byPolicy.getGroupByMode3().getValue()));

        // Bill, entry and sub-entry levels each have their own grid, key column and name column.
        this.fillGroupEntry("g_billentry", "g_billentrykey", "g_billentryname", byPolicy.getGroupByField());
        this.fillGroupEntry("g_entry", "g_entrykey", "g_entryname", byPolicy.getGroupByField2());
        this.fillGroupEntry("g_subentry", "g_subentrykey", "g_subentryname", byPolicy.getGroupByField3());
    }

    /**
     * Splits the comma-separated field list into grid rows, writing each key and its full caption.
     */
    public void fillGroupEntry(String entryKey, String fieldKey, String fieldName, String groupByField) {
        IDataModel model = this.getModel();
        MainEntityType srcMainType = plugin.getRuleFormHelper().getSrcMainType();
        int rowCount = model.getEntryRowCount(entryKey);
        // A null list gives no keys, so every existing row is deleted below.
        String[] keys = (groupByField == null) ? new String[0] : groupByField.split(",");
        List<String> keyList = new ArrayList<>();
        for (String key : keys) {
            if (StringUtils.isNotBlank(key)) {
                keyList.add(key);
            }
        }
        // Example: "a,,b" keeps a and b, so a grid with 3 rows loses row 2 and keeps 2 rows.
        if (rowCount < keyList.size()){
            model.batchCreateNewEntryRow(entryKey, keyList.size()-rowCount);
        }else{
            // When row and key counts match, this loop runs zero times.
            for (int row = rowCount-1; row >= keyList.size(); row--) {
                model.deleteEntryRow(entryKey, row);
            }
        }
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            String fieldCaption = EntityParseHelper.buildPropFullCaption(srcMainType, key);
            // If no caption can be built for the key, the raw key is shown instead.
            if (StringUtils.isBlank(fieldCaption)) {
                fieldCaption = key;
            }
            model.setValue(fieldKey, key, i);
            model.setValue(fieldName, fieldCaption,i);
        }
    }


    /**
     * Sets the bill-level mode and then runs the same group-by change handling a user edit
     * triggers, with false passed as the second argument.
     */
    public void fillGroupBillCombo(String value){
        this.getModel().setValue("g_billcombo", value);
        FieldEventHandler eventHandler = new FieldEventHandler(this.view, this.plugin, this.extControlDomain, this.extControlEditDomain);
        // A new FieldEventHandler is built on each call from the helper's collaborators.
        eventHandler.groupByChanged("g_billcombo", false);
    }

    public void fillGroupEntryCombo(String value){
        this.getModel().setValue("g_entrycombo", value);
        FieldEventHandler eventHandler = new FieldEventHandler(this.view, this.plugin, this.extControlDomain, this.extControlEditDomain);
        eventHandler.groupByChanged("g_entrycombo", false);
    }

    public void fillGroupSubEntryCombo(String value){
        this.getModel().setValue("g_subentrycombo", value);
        FieldEventHandler eventHandler = new FieldEventHandler(this.view, this.plugin, this.extControlDomain, this.extControlEditDomain);
        eventHandler.groupByChanged("g_subentrycombo", false);
    }

    /**
     * Writes one field-map row: convert and sum types as the text of their numeric values, then
     * source-field or formula cells depending on the convert type, then both filter flags.
     */
    private void fillFieldMapRow(MainEntityType sourceMainType, FieldMapItem fieldMapItem, int rowIndex){
		this.getModel().setValue("fconverttype",
				String.valueOf(fieldMapItem.getFieldConvertType().getValue()), rowIndex);
		this.getModel().setValue("fsumtype",
                String.valueOf(fieldMapItem.getFieldSumType().getValue()), rowIndex);
		// For a source-field mapping the formula cells are cleared, so a row never shows a source
		// field and a formula together.
		if(fieldMapItem.getFieldConvertType() == FieldConvertType.SourceField){
			String sourceFieldKey = fieldMapItem.getSourceFieldKey();
			// A blank source key gives an empty caption without a lookup.
			String sourceFieldName = (StringUtils.isBlank(sourceFieldKey)?"":
					EntityParseHelper.buildPropFullCaption(sourceMainType, fieldMapItem.getSourceFieldKey()));
            this.getModel().setValue("fsourcefield", sourceFieldKey, rowIndex);
            this.getModel().setValue("fsourcefieldname", sourceFieldName, rowIndex);
            this.getModel().setValue("ffieldformula", "", rowIndex);
            this.getModel().setValue("ffieldformuladesc", "", rowIndex);
        }else{
            this.getModel().setValue("fsourcefield", "", rowIndex);
            this.getModel().setValue("fsourcefieldname", "", rowIndex);
			// Formula, ByCondition and CONSTANT each store their JSON and description in the same
			// two formula cells; a null payload stores empty strings. Other convert types write
			// neither cell.
			if(fieldMapItem.getFieldConvertType() == FieldConvertType.Formula){
				if(fieldMapItem.getFormula() == null){
                    this.getModel().setValue("ffieldformula", "", rowIndex);
                    this.getModel().setValue("ffieldformuladesc", "", rowIndex);
                }else{
					String formula = SerializationUtils.toJsonString(fieldMapItem.getFormula());
                    this.getModel().setValue("ffieldformula", formula, rowIndex);
                    this.getModel().setValue("ffieldformuladesc", fieldMapItem.getFormula().getExprDesc(), rowIndex);
                }
			}else if(fieldMapItem.getFieldConvertType() == FieldConvertType.ByCondition){
				if(fieldMapItem.getValByConditions() == null){
                    this.getModel().setValue("ffieldformula", "", rowIndex);
                    this.getModel().setValue("ffieldformuladesc", "", rowIndex);
                }else{
					String formula = SerializationUtils.toJsonString(fieldMapItem.getValByConditions());
                    this.getModel().setValue("ffieldformula", formula, rowIndex);
                    this.getModel().setValue("ffieldformuladesc", fieldMapItem.getValByConditions().getDescription(), rowIndex);
                }
			}else if(fieldMapItem.getFieldConvertType() == FieldConvertType.CONSTANT){
				if(fieldMapItem.getConstant() == null){
					this.getModel().setValue("ffieldformula", "", rowIndex);
                    this.getModel().setValue("ffieldformuladesc", "", rowIndex);
				}else{
					String constant = SerializationUtils.toJsonString(fieldMapItem.getConstant());
					this.getModel().setValue("ffieldformula", constant, rowIndex);
                    this.getModel().setValue("ffieldformuladesc", fieldMapItem.getConstant().getExprTran(), rowIndex);
                }
			}
        }
        // Filter flags are written for every convert type.
        this.getModel().setValue("fdrawfilter", fieldMapItem.isDrawFilter(), rowIndex);
        this.getModel().setValue("fdrawagainfilter", fieldMapItem.isDrawAgainFilter(), rowIndex);
	}

	/**
	 * Fills blank source fields on unlocked source-field rows by matching target field keys
	 * against the source type.
	 */
	public void autoMatchFields(){
		GetRuleHelper getRuleHelper = new GetRuleHelper(this.getView(), this.plugin, this.extControlDomain);


		// 源实体类型
		String sourceEntityNumber = plugin.getRuleFormHelper().getSourceEntityNumber();
		// Main types are taken from the metadata cache by entity number.
		MainEntityType srcMainType = EntityMetadataCache.getDataEntityType(sourceEntityNumber);
		// The source and target link-entity sets limit which fields may be matched.
		HashSet<String> srcLinkEntitys = getRuleHelper.getSourceLinkEntitys();

		// 目标实体类型
		String targetEntityNumber = plugin.getRuleFormHelper().getTargetEntityNumber();
		MainEntityType tgtMainType = EntityMetadataCache.getDataEntityType(targetEntityNumber);
		HashSet<String> tgtLinkEntitys = getRuleHelper.getTargetLinkEntitys();

		// Candidate rows are collected first as row index to target field key, and autoMatch then
		// writes only those rows.
		int rowCount = this.getModel().getEntryRowCount("fieldmappolicy");

		// Initial capacity is the row count.
		Map<Integer, String> targetFieldKeysByEntryRow = new HashMap<>(rowCount);
		for(int rowIndex = 0; rowIndex < rowCount; rowIndex++){
			String sourceFieldKey = (String)this.getModel().getValue(
					"fsourcefield", rowIndex);
			// Rows that already have a source field are never overwritten.
			if (StringUtils.isNotBlank(sourceFieldKey)) {
				continue;
			}
            String convertType = (String) this.getModel().getValue("fconverttype", rowIndex);
            // Rows whose convert type is blank or is not SourceField are skipped; a non-numeric
            // type value would make Integer.parseInt throw.
            if (StringUtils.isBlank(convertType) || Integer.parseInt(convertType) != FieldConvertType.SourceField.getValue()) {
                continue;
            }
            String targetFieldKey = (String) this.getModel().getValue("ftargetfield", rowIndex);
            targetFieldKeysByEntryRow.put(rowIndex, targetFieldKey);
        }

		//获取字段映射中的锁定行
		Set<Integer> lockRowsFromFieldMapping = this.extControlDomain.getLockRowsFromFieldMapping(this.getView());
		//移除锁定行
		targetFieldKeysByEntryRow.entrySet().removeIf(entry -> lockRowsFromFieldMapping.contains(entry.getKey()));

		// Each remaining row is matched on its own, so iteration order does not change the result.
		for(Map.Entry<Integer,String> entry : targetFieldKeysByEntryRow.entrySet()) {
			this.autoMatch(srcMainType, srcLinkEntitys, tgtMainType, tgtLinkEntitys,entry.getKey(),entry.getValue());
		}

	}

	/**
	 * Sets the row's source field only when a field with the same key exists in the source type
	 * and passes every check; otherwise the row is left as it was.
	 */
	private void autoMatch(MainEntityType srcMainType, HashSet<String> srcLinkEntitys, MainEntityType tgtMainType, HashSet<String> tgtLinkEntitys,int rowIndex, String targetFieldKey) {
		// A target key that the target type no longer resolves is skipped.
		DynamicProperty targetField = (DynamicProperty)tgtMainType.findProperty(targetFieldKey);
		if(targetField == null){
			return;
		}
		// 目标实体不在目标关联范围内，跳过
		if(!tgtLinkEntitys.contains(targetField.getParent().getName())){
			return;
		}
		// 不支持自动匹配的字段，跳过
		if(!EntityParseHelper.isSupportAutoBatch(tgtMainType, targetField)){
			return;
		}
		// Matching is by identical key, not by caption.
		DynamicProperty sourceField = (DynamicProperty)srcMainType.findProperty(targetFieldKey);
		// The source field must sit in a source link entity, be an instance of the target field's
		// runtime class and have a non-blank alias; e.g. a target BasedataProp accepts a source
		// BasedataProp or a subclass.
		if(sourceField == null ||
				!srcLinkEntitys.contains(sourceField.getParent().getName()) ||
				!(targetField.getClass().isInstance(sourceField)) ||
                StringUtils.isBlank(sourceField.getAlias())){
			return;
		}
		// The caption is built from the matched property itself, as setFieldMapPolicy does for
		// target fields.
		String sourceFieldName = EntityParseHelper.buildPropFullCaption(sourceField);
        this.getModel().setValue("fsourcefield", sourceField.getName(), rowIndex);
        this.getModel().setValue("fsourcefieldname", sourceFieldName, rowIndex);
    }

	// 清除源字段
	public void clearSourceField(int row){
        // Clears both the key and its caption so the row does not show a stale name.
        this.getModel().setValue("fsourcefield", "", row);
        this.getModel().setValue("fsourcefieldname", "", row);
    }

	/**
	 * Static, so it can be called with only a view; it writes localized help texts into the
	 * fhelp_* fields and sets the lblisv label text.
	 */
	public static void setHelpText(IFormView view) {
		IDataModel model = view.getModel();
		StringBuilder baseTip = new StringBuilder();
		// Each help text is one localized string loaded by its resource key.
		baseTip.append(ResManager.loadKDString("基本信息：两个单据之间可以配置多个规则，按启动条件自动选择；"
				+ "实际运行时，只会选择勾选了启用选项的规则；两个单据之间，只能选择一个默认规则；", "ConvertRuleEdit_18", BOS_DESIGNER_PLUGIN));
		StringBuilder linkEntityTip = new StringBuilder();
		linkEntityTip.append(ResManager.loadKDString("关联主实体：系统只会记录源单到目标单，两个关联主实体之间的关联关系。"
				+ "数据反写、追查，都需要依赖于关联关系；如果关联主实体配置错误，可能导致反写、追查不正确，请合理设置。", "ConvertRuleEdit_22", BOS_DESIGNER_PLUGIN));
		
		StringBuilder billTypeMapTip = new StringBuilder();
		billTypeMapTip.append(ResManager.loadKDString("单据类型映射：配置源单与目标单，单据类型之间的转换关系；", "ConvertRuleEdit_26", BOS_DESIGNER_PLUGIN));

        StringBuilder fieldMapTip = new StringBuilder();
		fieldMapTip.append(ResManager.loadKDString("字段映射关系："
				+ "取值：配置以何种方式到源单取数，直接取源单字段值、取计算公式值、按条件取计算公式值；"
				+ "合并：源单多行合并生成一行目标单行时，字段值汇总模式；"
				+ "过滤：选单时，是否按此字段值过滤源单数据行；"
				+ "追加时过滤：再次选单时，是否按此字段过滤，从而确保多次选单，数据范围一致；"
				+ "取值常量支持类型：基础资料、下拉列表；", "ConvertRuleEdit_28", BOS_DESIGNER_PLUGIN));

		
		StringBuilder groupByTip = new StringBuilder();
		groupByTip.append(ResManager.loadKDString("分单策略：按分单选项，把源单拆分成不同的目标单；\n" + "单据体行合并策略：按单据体行合并选项，把源单单据体行合并为目标单单据体行；\n"
				+ "子单据体行合并策略：按子单据体行合并选项，按把源单子单据体行合并为目标单子单据体行；", "ConvertRuleEdit_34", BOS_DESIGNER_PLUGIN));

		StringBuilder filterTip = new StringBuilder();
		filterTip.append(ResManager.loadKDString("条件：下推时，只会把符合条件的源单数据行，下推为目标单；"
				+ "不符合条件的源单行，会自动排除；选单时，在源单数据列表中，只会列出符合条件的数据行", "ConvertRuleEdit_37", BOS_DESIGNER_PLUGIN));
		
		StringBuilder plugTip = new StringBuilder();
		plugTip.append(ResManager.loadKDString("插件：可以开发单据转换插件，控制单据下推过程；"
				+ "开发的插件，需要在此注册，才会在运行时被启用；", "ConvertRuleEdit_40", BOS_DESIGNER_PLUGIN));
		
		StringBuilder bizRuleTip = new StringBuilder();
		bizRuleTip.append(ResManager.loadKDString("业务规则：配置服务，对携带完毕的目标单数据进一步处理；", "ConvertRuleEdit_43", BOS_DESIGNER_PLUGIN));
		
		// Each builder goes to its own help field; the link-entity text goes to fhelp_link.
		model.setValue("fhelp_base", baseTip.toString());
		model.setValue("fhelp_link", linkEntityTip.toString());
		model.setValue("fhelp_billtypemap", billTypeMapTip.toString());
		model.setValue("fhelp_fieldmap", fieldMapTip.toString());
		model.setValue("fhelp_groupby", groupByTip.toString());
        model.setValue("fhelp_filter", filterTip.toString());
        model.setValue("fhelp_bizrule", bizRuleTip.toString());
        model.setValue("fhelp_plug", plugTip.toString());

        // The label is cast to Label directly, so the form must contain a control keyed lblisv.
        Label lblIsv = (Label)view.getControl("lblisv");
		lblIsv.setText(ResManager.loadKDString("本规则由其他开发商发布，请勿直接改动；可以扩展一个新分支后修改", "ConvertRuleEdit_45", BOS_DESIGNER_PLUGIN));
    }
}

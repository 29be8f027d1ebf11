/*
 * Edits the settings kept for one source and target bill pair: two create-rule flags and a
 * must-input flag for each field listed in ten tabbed entry grids. When new data is created, it
 * reads both bill keys from the show parameters, loads any saved settings, stores the target
 * bill's candidate fields in the show parameter and fills every grid from the view model
 * registered for its tab. Saving turns the checked rows of each tab into a JSON list of elements,
 * writes it through the helper, notifies the parent view, closes and logs. The page cache keys
 * "lockMap" and "changeRows" link grid filling with the link grid's column check-all handler.
 */
package kd.bos.designer.botp.extcontrol.plugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.designer.botp.EntityParseHelper;
import kd.bos.designer.botp.FieldSeqComparator;
import kd.bos.designer.botp.extcontrol.common.ExtControlConstant;
import kd.bos.designer.botp.extcontrol.helper.CarryParamDataHelper;
import kd.bos.designer.botp.extcontrol.model.ViewExtControlModel;
import kd.bos.designer.botp.extcontrol.model.factory.ExtControlModelFactory;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.EntryGridColAllCheckedEvent;
import kd.bos.form.control.events.EntryGridColAllCheckedListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.login.LoginClientEnum;
import kd.bos.service.ServiceFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Form plugin for the settings dialog; tab selection is accepted but ignored, and only the link
 * grid gets the custom check-all handling.
 */
public class CarryParamEdit extends AbstractFormPlugin implements TabSelectListener, EntryGridBindDataListener, EntryGridColAllCheckedListener {

	/**
	 * Operation log service, used only after a successful save.
	 */
	private ILogService logService = ServiceFactory.getService(ILogService.class);

	private static final String FIELDNUMBER_FOR_BTN_CREATE_RULE = "btn_create_rule";
	private static final String FIELDNUMBER_FOR_BTN_CARRY_CREATE_RULE = "btn_carry_create_rule";
	private static final String BTN_SAVE = "btnok";
	
	/**
	 * Loads and updates the stored settings for a source and target bill pair and reads its flags
	 * and must-input JSON.
	 */
	private CarryParamDataHelper carryParamDataHelper = new CarryParamDataHelper();
	
	
	/**
	 * View models keyed by the tab key each one reports; Collectors.toMap throws
	 * IllegalStateException if two models report the same tab key.
	 */
	private Map<String, ViewExtControlModel> extControlModelByTabKey;

	/**
	 * Tab key to entry grid key; the part after the underscore is the column prefix, so
	 * "entryentity_link" gives "link_field_number", "link_field_name" and "link_field_must".
	 */
	private Map<String, String> tabMap;

	/**
	 * Tab key to element type written on save; it must have the same keys as tabMap, because
	 * generateElements looks up each tab's type here.
	 */
	private Map<String, Integer> typeMap;

	/**
	 * Runs before data is created, so both maps and the check-all listener exist by the time
	 * afterCreateNewData and save use them.
	 */
	public void initialize() {
		this.addClickListeners(new String[] { BTN_SAVE});
		extControlModelByTabKey = ExtControlModelFactory.getViewMustInputModelListener().stream()
                .collect(Collectors.toMap(ViewExtControlModel::getTabKeyInParentView, model -> model));
		
		tabMap = new HashMap<String, String>(10);
        typeMap = new HashMap<String, Integer>(10);

        tabMap.put("tbpage_base", "entryentity_base");
        typeMap.put("tbpage_base", ExtControlModelEnum.BASE_INFO.getType());

        tabMap.put("tbpage_link", "entryentity_link");
        typeMap.put("tbpage_link", ExtControlModelEnum.LINK_ENTRY.getType());

        tabMap.put("tbpage_fieldmap", "entryentity_fieldmap");
        typeMap.put("tbpage_fieldmap", ExtControlModelEnum.FIELD_MAPING.getType());

        tabMap.put("tabpage_billtype", "entryentity_billtype");
        typeMap.put("tabpage_billtype", ExtControlModelEnum.BILLTYPE_MAPING.getType());

        tabMap.put("tabpageap", "entryentity_attch");
        typeMap.put("tabpageap", ExtControlModelEnum.ATTACHMENT_MAPPING.getType());

        tabMap.put("tbpage_groupby", "entryentity_group");
        typeMap.put("tbpage_groupby", ExtControlModelEnum.BILL_GROUP.getType());

        tabMap.put("tbpage_filter", "entryentity_filter");
        typeMap.put("tbpage_filter", ExtControlModelEnum.DATA_RANGE.getType());
        
        tabMap.put("tbpage_updatedata", "entryentity_biz");
        typeMap.put("tbpage_updatedata", ExtControlModelEnum.BUSINESS_RULE.getType());

        tabMap.put("tbpage_plugin", "entryentity_plugin");
        typeMap.put("tbpage_plugin", ExtControlModelEnum.EXTEND_PLUGIN.getType());
        
        tabMap.put("tbpage_option", "entryentity_option");
        typeMap.put("tbpage_option", ExtControlModelEnum.ADVANCED_OPTION.getType());

        // Only the link grid replaces the default select-all of a column with
        // entryGridColAllChecked, which skips locked rows.
        EntryGrid entryGrid = (EntryGrid) this.getControl("entryentity_link");
        // 注册事件回调
        entryGrid.addColAllCheckedListener(this);

	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// Both bill keys arrive as custom show parameters from the opening view; save reads them
		// again the same way.
		String sourceBill = (String) getView().getFormShowParameter().getCustomParam("fsourcebill");
        String targetBill = (String) getView().getFormShowParameter().getCustomParam("ftargetbill");
		
		
        // Without both keys nothing is loaded or built, so every grid stays empty.
        if (StringUtils.isBlank(sourceBill) || StringUtils.isBlank(targetBill)) {
        	getView().showTipNotification(ResManager.loadKDString("未获取到源单与目标单，无法加载配置信息。", "CarryParamEdit_0",
					"bos-botp-formplugin", new Object[0]));
            return;
        }
        
        // 查询已保存的配置
        DynamicObject data = carryParamDataHelper.loadData(sourceBill, targetBill);
        // Stays null when no settings were saved, which leaves every field except the two entry
        // key rows unchecked.
        String mustInputJson = null;
        if(data != null) {
        	// “单据创建规则”初始值
        	Boolean disableCreateRule = carryParamDataHelper.isDisableCreateRule(data);
        	Boolean enableCarryCreateRule = carryParamDataHelper.isEnableCarryCreateRule(data);
        	getModel().setValue(FIELDNUMBER_FOR_BTN_CREATE_RULE, disableCreateRule);
        	getModel().setValue(FIELDNUMBER_FOR_BTN_CARRY_CREATE_RULE, enableCarryCreateRule);
        	
        	mustInputJson = carryParamDataHelper.getMustInputJson(data);
        }
        // buildFields puts the target field list into the show parameter before createBaseTapPage
        // passes that same parameter to each model.
        MainEntityType targetMainType = EntityMetadataCache.getDataEntityType(targetBill);
        // 构建目标单可选的必输字段
        buildFields(targetMainType);
        // An empty list gives an empty must-input map, so getMustInputValue falls back to false.
        List<ExtControlElement> elements = new ArrayList<>();
        if(StringUtils.isNotBlank(mustInputJson)) {
        	elements = SerializationUtils.fromJsonStringToList(mustInputJson, ExtControlElement.class);
        }
        //读分录，填值
        createBaseTapPage(elements);
	}

	/**
	 * Only the save button is registered for clicks in initialize.
	 */
	@Override
	public void click(EventObject evt) {
		Control source = (Control) evt.getSource();
		// 保存
		if (BTN_SAVE.equals(source.getKey())) {
			this.save();
		}
	}

	@Override
	public void tabSelected(TabSelectEvent evt) {
	}
	
	/**
	 * Checks the bill keys again, then writes both flags and the regenerated must-input JSON in a
	 * single helper call.
	 */
	private void save() {
		// 获取
		String sourceBill = (String) getView().getFormShowParameter().getCustomParam("fsourcebill");
        String targetBill = (String) getView().getFormShowParameter().getCustomParam("ftargetbill");
        
        if (StringUtils.isBlank(sourceBill) || StringUtils.isBlank(targetBill)) {
        	getView().showTipNotification(ResManager.loadKDString("未获取到源单与目标单，操作失败。", "CarryParamEdit_1",
					"bos-botp-formplugin", new Object[0]));
            return;
        }
        
        // The two flags are read from the model exactly as the form holds them and are passed on
        // unchanged.
        Boolean disableCreateRule = (Boolean) getModel().getValue(FIELDNUMBER_FOR_BTN_CREATE_RULE);
        Boolean enableCarryCreateRule = (Boolean) getModel().getValue(FIELDNUMBER_FOR_BTN_CARRY_CREATE_RULE);
        
        String mustInputJson = generateElements();
        // 保存配置
        boolean result = carryParamDataHelper.updateData(sourceBill, targetBill, disableCreateRule, enableCarryCreateRule, mustInputJson);
        
        // On success the parent is told first and gets the pending actions, then this view closes;
        // only a successful save is logged.
        if(result) {
        	getView().getParentView().showSuccessNotification(ResManager.loadKDString("出厂管控设置保存成功。", "CarryParamEdit_2",
        			"bos-botp-formplugin", new Object[0]));
        	getView().sendFormAction(getView().getParentView());
        	//关闭
    		getView().close();
    		// 添加日志
    		addLog();
        }else {
        	// On failure the dialog stays open with its edits, so the user can retry.
        	getView().showErrorNotification(ResManager.loadKDString("出厂管控设置保存失败，请重试。", "CarryParamEdit_3",
					"bos-botp-formplugin", new Object[0]));
        }
	}

	/**
	 * 添加日志
	 */
	private void addLog() {
		logService.addLog(initAppLogInfo());
	}

	/**
	 * Fills an operation log entry from the current request context; client type and name are set
	 * only when the request's client value maps to a known LoginClientEnum.
	 */
	private AppLogInfo initAppLogInfo() {
		OpLogAppInfo logInfo = new OpLogAppInfo();
		logInfo.setUserID(RequestContext.get().getCurrUserId());
		logInfo.setOrgID(RequestContext.get().getOrgId());
		logInfo.setBizAppID("botp");
		logInfo.setBizObjID("botp_extclose_new_pop");
		logInfo.setOpTime(new Date());
		LoginClientEnum loginClient = LoginClientEnum.getLoginClientByValue(RequestContext.get().getClient());
		if (loginClient != null) {
			logInfo.setClientType(loginClient.getDesc());
			logInfo.setClientName(loginClient.getDesc());
		}
		logInfo.setClientIP(RequestContext.get().getLoginIP());
		MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("保存", "CarryParamEdit_4",
				"bos-botp-formplugin");
		logInfo.setOpName("save", opNameBridge);
		MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("出厂管控设置保存成功", "CarryParamEdit_5",
				"bos-botp-formplugin");
		logInfo.setOpDesc(opDescBridge, new String[] {});
		logInfo.setAccountId(RequestContext.get().getAccountId());
		logInfo.setTenantId(RequestContext.get().getTenantId());
		logInfo.setLanguage(Lang.get().name());
		return logInfo;
	}
	
	/**
	 * For each tab, clears its grid, asks that tab's model for the rows to show, batch-creates
	 * that many rows and fills number, name and must-input by row index, so row i always matches
	 * param i.
	 */
	private void createBaseTapPage(List<ExtControlElement> elements) {

        Map<String, Boolean> map = getValueFromElement(elements);

        for (Map.Entry<String, String> entry : tabMap.entrySet()) {
            DynamicObjectCollection rows = this.getModel().getEntryEntity(tabMap.get(entry.getKey()));
            rows.clear();
            ViewExtControlModel model = extControlModelByTabKey.get(entry.getKey());
            // 构建页面应有的信息
            ExtControlParam extControlParam = model.buildParamExtclose4MultiSelectRow(getView().getFormShowParameter());
            // 新增
            if (extControlParam.getParams().size() > 0) {
                this.getModel().batchCreateNewEntryRow(tabMap.get(entry.getKey()), extControlParam.getParams().size());
            }
            // For example "entryentity_fieldmap" splits into "entryentity" and "fieldmap", giving
            // column keys such as "fieldmap_field_must".
            String[] entryKeyParts = tabMap.get(entry.getKey()).split("_");
            // 添加数据
            for (int i = 0; i < extControlParam.getParams().size(); i++) {
                this.getModel().setValue(entryKeyParts[1] + "_field_number", extControlParam.getParams().get(i).getKey(), i);
                this.getModel().setValue(entryKeyParts[1] + "_field_name", extControlParam.getParams().get(i).getDesc(), i);
                // The saved flag is looked up by field number alone, so a number that appears in
                // two tabs gets the same value in both.
                this.getModel().setValue(entryKeyParts[1] + "_field_must", getMustInputValue(extControlParam.getParams().get(i).getKey(), map), i);
                
                // The source and target entry key rows are always required: getMustInputValue
                // forces true, and here the link must-input cell is disabled and its row index is
                // recorded in lockMap so check-all never clears it.
                if("fsourceentrykey".equals(extControlParam.getParams().get(i).getKey()) || "ftargetentrykey".equals(extControlParam.getParams().get(i).getKey())) {
                	// 设置该行必输列不可编辑
                	getView().setEnable(Boolean.FALSE, i, "link_field_must");
                	this.setLockMapCache("link_field_must", i);
                }
            }

        }
    }
	/**
	 * 构建目标界面必输字段 json 对象
	 *
	 * @param targetMainType
	 */
	private void buildFields(MainEntityType targetMainType) {
		// Keeps the fields of every entity of the target bill that are IFieldHandle and
		// isConvertTote, that EntityParseHelper supports for conversion and that the form does not
		// mark as dis-visit, then orders them by FieldSeqComparator.
		BillTreeBuildParameter billTreeBuildParameter = new BillTreeBuildParameter(targetMainType);
		List<IDataEntityProperty> allFields = new ArrayList<IDataEntityProperty>(16);
		for (EntityType entityType : targetMainType.getAllEntities().values()) {
			for (IDataEntityProperty property : entityType.getFields().values()) {
				if (property instanceof IFieldHandle && ((IFieldHandle) property).isConvertTote()) {
					if (EntityParseHelper.isSupportConvField(targetMainType, property)) {
						if (!billTreeBuildParameter.isFormDisVisitField(property)) {
							allFields.add(property);
						}
					}
				}
			}
		}
		allFields.sort(new FieldSeqComparator(targetMainType));
		ExtControlParam extControlParam = new ExtControlParam();
		for (IDataEntityProperty property : allFields) {
			// The key stored for each field is its property name, and its label is the full
			// caption built from its entity path.
			DynamicProperty field = (DynamicProperty) property;
			String targetFieldKey = field.getName();
			String targetFieldName = EntityParseHelper.buildPropFullCaption(property);
			extControlParam.addParam(new ExtControlParam.Param(targetFieldKey, targetFieldName));
		}
		// Stored as JSON under the must-input field-mapping constant, where it travels with the
		// show parameter.
		getView().getFormShowParameter().setCustomParam(ExtControlConstant.FORMPARAMETER_CUSTOMPARAM_MUSTINPUT_FIELDMAPPING, SerializationUtils.toJsonString(extControlParam));
	}
    
    /**
     * The entry key fields always return true; any other field returns its saved flag, or false if
     * none is saved. With a map of {"billno": true}, "billno" gives true and "remark" gives false.
     */
    private Boolean getMustInputValue(String fieldNumber, Map<String, Boolean> map) {
        if(fieldNumber.equals("fsourceentrykey") || fieldNumber.equals("ftargetentrykey")) {
            return true;
        }
        if (map.containsKey(fieldNumber)) {
            return map.get(fieldNumber);
        } else {
            return false;
        }
    }

    /**
     * 解析ExtControlElement 获取field的 必输 属性
     * @param elements
     * @return
     */
    private Map<String, Boolean> getValueFromElement(List<ExtControlElement> elements) {
        // Flattens the params of all elements into one map from field key to isEnable; if a key
        // appears in more than one element, the element later in the list wins.
        Map<String, Boolean> map = new HashMap<String, Boolean>(16);
        for (ExtControlElement element : elements) {
            for (ExtControlParam.Param param : element.getExtControlParam().getParams()) {
                map.put(param.getKey(), param.isEnable());
            }
        }
        return map;
    }
    
    /**
     * Builds one element per tab, even for a tab with no checked rows, typed through typeMap, and
     * serializes the whole list.
     */
    private String generateElements() {
        List<ExtControlElement> elements = new ArrayList<ExtControlElement>(10);
        for (Map.Entry<String, String> entry : tabMap.entrySet()) {
        	ExtControlElement extControlElement = ExtControlElement.createNewInstanceByMultiSelect(typeMap.get(entry.getKey()));
            DynamicObjectCollection entryEntity = this.getView().getModel().getEntryEntity(tabMap.get(entry.getKey()));
            String[] entryKeyParts = tabMap.get(entry.getKey()).split("_");
            for (DynamicObject dynamicObject : entryEntity) {
            	Boolean mustInput = (Boolean) dynamicObject.get(entryKeyParts[1] + "_field_must");
            	// Unchecked rows are left out, so only required fields are stored, each with the
            	// value true.
            	if(!mustInput) {
            		continue;
            	}
            	extControlElement.getExtControlParam().addParam(new ExtControlParam.Param((String) dynamicObject.get(entryKeyParts[1] + "_field_number"), mustInput));
            }
            elements.add(extControlElement);
        }
        return SerializationUtils.toJsonString(elements);
    }
    
    /**
     * Cancels the grid's own select-all and sets the column row by row, skipping locked rows, so
     * the entry key rows keep their forced value.
     */
    @Override
	public void entryGridColAllChecked(EntryGridColAllCheckedEvent e) {
		// 取消默认的全选
		e.setCancel(true);
		// 加入脏标与锁定列逻辑
        EntryGrid entryGrid = (EntryGrid) this.getControl("entryentity_link");
        // 必输信息全选
        int startIndex = 0;
        int endIndex = entryGrid.getModel().getEntryRowCount("entryentity_link");
        
        //判断锁定列
        String locks = getPageCache().get("lockMap");
        // lockMap maps a column key to the locked row indexes that setLockMapCache wrote for it.
        Map<String, List<Integer>> lockMap = SerializationUtils.fromJsonString(locks, Map.class);
        List<Integer> rows = lockMap.get(e.getColKey());

        //脏数据记录
        Set<Integer> rowSet = new HashSet<>(16);

        // A null list means no row of this column is locked, so the loop below touches every row.
        if (rows != null) {
            for (int i = startIndex; i < endIndex; i++) {
                // 过滤锁定行
                if (rows.contains(i)) continue;
                // 普通行，对该字段全选
                boolean oldValue = (Boolean) this.getModel().getValue(e.getColKey(), i);
                // Only rows whose value actually changes are set and recorded as changed; rows
                // that already match are left alone.
                if (oldValue != e.isChecked()) {
                    this.getModel().setValue(e.getColKey(), e.isChecked(), i);
                    rowSet.add(i);
                }
            }
        } else {
            for (int i = startIndex; i < endIndex; i++) {
                boolean oldValue = (Boolean) this.getModel().getValue(e.getColKey(), i);
                if (oldValue != e.isChecked()) {
                    this.getModel().setValue(e.getColKey(), e.isChecked(), i);
                    rowSet.add(i);
                }
            }

        }

        // 脏数据处理
        String changeRows = this.getPageCache().get("changeRows");
        // Merged with the rows stored by earlier check-alls, so "changeRows" builds up the union
        // of every row changed this way.
        Set<Integer> changeRowsSet = null;

        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(changeRows)) {
            changeRowsSet = SerializationUtils.fromJsonString(changeRows, Set.class);
        }

        if (changeRowsSet == null) {
            changeRowsSet = new HashSet<>();
        }

        changeRowsSet.addAll(rowSet);

        getPageCache().put("changeRows", SerializationUtils.toJsonString(changeRowsSet));

        // Because the default handling was cancelled, the header checkbox on the client is updated
        // explicitly to match.
        setGridColAllValue("entryentity_link", e.getColKey(), e.isChecked());
        
    }
    
    /**
     * Calls the client grid's "setGridColAllValue" method with the payload {"c": column key, "v":
     * checked}.
     */
    private void setGridColAllValue(String entryGrid, String colKey, boolean checked) {
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        Map<String, Object> ret = new HashMap<>(2);
        ret.put("c", colKey);
        ret.put("v", checked);
        clientViewProxy.invokeControlMethod(entryGrid, "setGridColAllValue", ret);
    }
    
    /**
     * 增加到锁定列
     *
     * @param colKey
     * @param i
     */
    private void setLockMapCache(String colKey, int i) {
        // Read, modify and write of the "lockMap" cache entry: starts from the stored set for the
        // column, if there is one, and adds the row. With {"link_field_must": [3]} cached, a call
        // for row 5 stores [3, 5], and a second call for row 5 changes nothing.
        Map<String, Set<Integer>> lockMap = new HashMap<>(16);
        Set<Integer> rows = new HashSet<Integer>(10);
        String lock = getPageCache().get("lockMap");

        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(lock)) {
            lockMap = SerializationUtils.fromJsonString(lock, Map.class);
            if(lockMap.get(colKey) != null) {
            	rows = new HashSet<>(lockMap.get(colKey));	
            }
        } 
		rows.add(i);
		lockMap.put(colKey, rows);
        getPageCache().put("lockMap", SerializationUtils.toJsonString(lockMap));
    }
    
}

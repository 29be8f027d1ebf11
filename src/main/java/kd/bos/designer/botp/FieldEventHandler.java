/*
 * Dispatches events from the conversion-rule designer form. Property changes, control clicks,
 * toolbar item clicks, grid hyperlinks and modal close callbacks each enter through a public
 * method and branch on the field or item key. Most clicks open a modal form (field picker,
 * formula, condition, value-by-condition, business rule, combo items or basedata F7 list) with a
 * CloseCallBack built from the plugin and a key. When that form closes, closedCallBack receives
 * the same key and writes the returned JSON and its description into the model, usually on the
 * current row of an entry. State is shared only through the view's model and page cache and the
 * plugin's rule form helper and rule cache, so the key used when opening a form must match a
 * closedCallBack branch or its result is dropped.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.designer.botp.extcontrol.domain.ExtControlEditDomain;
import kd.bos.designer.botp.extcontrol.domain.ExtControlLockDomain;
import kd.bos.designer.property.ComboItemsEditPlugin;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.botp.CRBizRuleElement;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.CRValByConditions;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldConvertType;
import kd.bos.entity.botp.GroupByMode;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Keeps no state of its own beyond the view, the plugin and the two ext-control domains;
 * SetRuleHelper and GetRuleHelper instances are created fresh for each event that needs them
 * instead of being stored.
 */
class FieldEventHandler {
	/**
	 * Resource project name passed to ResManager.loadKDString, so localized tip and confirm texts
	 * are looked up under this project.
	 */
	private static final String BOS_DESIGNER_PLUGIN = "bos-botp-formplugin";
	private static final Log log = LogFactory.getLog(FieldEventHandler.class);
	/**
	 * Page-cache key; when the cached value is non-blank and parses as true, a change of grouping
	 * mode does not pop up the clear-data confirmation.
	 */
	private static final String SWITCH_TREE_NODE = "switchTreeNode";

	/**
	 * All four references are stored without checks; the lock domain is later passed to both
	 * SetRuleHelper and GetRuleHelper, and the edit domain to SetRuleHelper only.
	 */
	public FieldEventHandler(IFormView view, ConvertRuleEdit plugin, ExtControlLockDomain extControlDomain,
							 ExtControlEditDomain extControlEditDomain) {
		this.view = view;
		this.plugin = plugin;
		this.extControlDomain = extControlDomain;
		this.extControlEditDomain = extControlEditDomain;
	}
	/**
	 * The view also owns the data model, which getModel reads from it on every call.
	 */
	private IFormView view;
	private ConvertRuleEdit plugin;

	private IFormView getView() {
		return this.view;
	}

	/**
	 * Fetched from the view on each call rather than cached, so every read and write goes to the
	 * view's current model.
	 */
	private IDataModel getModel() {
		return this.view.getModel();
	}

	/**
	 * Registers on the plugin the control keys this handler reacts to; Click has branches for most
	 * of them, while advfilterenable and advanced_conditions are reacted to in propertyChanged.
	 */
	public void addClickListeners() {
		this.plugin.addClickListeners(new String[] { "frunconditiondesc" });

		this.plugin.addClickListeners(new String[] { "advfilterenable" });
		this.plugin.addClickListeners(new String[] { "filterexprdesc" });

		this.plugin.addClickListeners(new String[] { "fsourcefieldname", "ffieldformuladesc" });

		this.plugin.addClickListeners(new String[] { "g_billadd", "g_billdel", "g_entryadd", "g_entrydel",
				"g_subentryadd", "g_subentrydel" });

		this.plugin.addClickListeners(new String[] { "br_bizruledesc" });

		this.plugin.addClickListeners(new String[] { "advanced_conditions" });

	}

	/**
	 * Hyperlink clicks in the field-map grid are delivered to the plugin; hyperLinkClick handles
	 * the fclearsourcefield column.
	 */
	public void addHyperLinkClickListener() {
		EntryGrid fieldMapGrid = (EntryGrid) getView().getControl("fieldmappolicy");
		fieldMapGrid.addHyperClickListener(this.plugin);
	}

	/**
	 * Branches on the changed property's name; most tests ignore case, but fsourcefieldname and
	 * ffieldformuladesc must match exactly.
	 */
	public void propertyChanged(PropertyChangedArgs e) {
		String key = e.getProperty().getName();

		// The new target entry is passed to SetRuleHelper, then the target subentry key is blanked
		// so a subentry chosen under the old entry does not stay selected.
		if ("ftargetentrykey".equalsIgnoreCase(key)) {
			String targetEntryKey = (String) getModel().getValue("ftargetentrykey");
			SetRuleHelper setRuleHelper = new SetRuleHelper(getView(), this.plugin, this.extControlDomain,
					this.extControlEditDomain);
			setRuleHelper.changeTgtLinkEntity(targetEntryKey);

			getModel().setValue("ftargetsubentrykey", "");
		} else if ("fsourceentrykey".equalsIgnoreCase(key)) {
			String sourceEntryKey = (String) getModel().getValue("fsourceentrykey");
			SetRuleHelper setRuleHelper = new SetRuleHelper(getView(), this.plugin, this.extControlDomain,
					this.extControlEditDomain);
			setRuleHelper.changeSrcLinkEntity(sourceEntryKey);

			getModel().setValue("fsourcesubentrykey", "");
		} else if ("fconverttype".equalsIgnoreCase(key)) {
			// A change set can hold several rows; each changed row has its formula and, depending
			// on the new type, its source field reset.
			ChangeData[] lstChanges = e.getChangeSet();
			/**
			 * 当转换类型发生变化时，清除之前设置过的赋值公式，如果有的话
			 */
			for (ChangeData changeData : lstChanges) {
				convertTypeChanged(changeData.getRowIndex());
			}
		} else if (StringUtils.isNotBlank(key) && key.startsWith("g_")) {
			// Only the first change is read and both values are cast to String.
			String oldValue = (String) e.getChangeSet()[0].getOldValue();
			String newValue = (String) e.getChangeSet()[0].getNewValue();
			String isSwitchTreeNodeStr = getView().getPageCache().get(SWITCH_TREE_NODE);
			boolean isSwitchTreeNode = (StringUtils.isNotBlank(isSwitchTreeNodeStr))
					&& (Boolean.parseBoolean(isSwitchTreeNodeStr));

			// Prompts only when the old value was the GroupByField mode, the value really changed
			// and no tree-node switch is in progress. Example: old equals GroupByField's value,
			// new is another mode, the cache entry is absent, so isPopUpTips is true. A null old
			// value makes the first test false, which keeps the later oldValue.equals call from
			// running.
			boolean isPopUpTips = (String.valueOf(GroupByMode.GroupByField.getValue()).equals(oldValue))
					&& (!oldValue.equals(newValue)) && (!isSwitchTreeNode);
			groupByChanged(key, isPopUpTips);
		} else if ("frunconditiondesc".equalsIgnoreCase(key)) {
			doClearFieldValue("fruncondition", e.getChangeSet());
		} else if ("fsourcefieldname".equals(key)) {
			doClearFieldValue("fsourcefield", e.getChangeSet());
		} else if ("ffieldformuladesc".equals(key)) {
			doClearFieldValue("ffieldformula", e.getChangeSet());
		} else if ("br_bizruledesc".equalsIgnoreCase(key)) {
			doClearFieldValue("br_bizruleitem", e.getChangeSet());
		} else if ("checkbaseenable".equalsIgnoreCase(key)) {
			// Calls toString on the stored value, so the checkbox must hold a non-null value here.
			boolean isEnable = Boolean.parseBoolean(getView().getModel().getValue("checkbaseenable").toString());
			// The multi-select combo is shown only while the checkbox is on, and its items are
			// filled only when it becomes enabled.
			getView().setVisible(Boolean.valueOf(isEnable), new String[] { "mulcombobaseenable" });
			if (isEnable) {
				SetRuleHelper helper = new SetRuleHelper(getView(), this.plugin, this.extControlDomain,
						this.extControlEditDomain);
				helper.fillCheckBaseEnableCombo();
			}
		} else if ("fautosave".equalsIgnoreCase(key)) {
			SetRuleHelper helper = new SetRuleHelper(getView(), this.plugin, this.extControlDomain,
					this.extControlEditDomain);
			helper.setBillPushAttr();
		}
		else if ("advanced_conditions".equalsIgnoreCase(key)) {
			SetRuleHelper helper = new SetRuleHelper(getView(), this.plugin, this.extControlDomain,
					this.extControlEditDomain);
			helper.setFilterAp();
		}
		else if ("advfilterenable".equalsIgnoreCase(key)) {
			//条件设置
			int row = getModel().getEntryCurrentRowIndex("adv_filter");
			String runConditionJson = (String) getModel().getValue("advfilterjson", row);
			if(StringUtils.isNotBlank(runConditionJson)){
				CRCondition condition = SerializationUtils.fromJsonString(runConditionJson, CRCondition.class);
				Boolean enable = (Boolean) getModel().getValue("advfilterenable", row);
				condition.setEnabled(enable);
				// Writes the re-serialized condition back to advfilterjson.
				getModel().setValue("advfilterjson", SerializationUtils.toJsonString(condition));
			}
		}else if ("filterexprdesc".equalsIgnoreCase(key)) {
			// Clearing the filter description clears both the stored filter JSON and its long
			// description.
			doClearFieldValue("advfilterjson", e.getChangeSet());
			doClearFieldValue("advfilterdesc", e.getChangeSet());
		}
	}

	/**
	 * Handles clicks on registered controls; each branch builds the field tree and input the popup
	 * needs and opens it with sourceFldKey as the callback key.
	 */
	public void Click(String sourceFldKey) {
		if ("frunconditiondesc".equals(sourceFldKey)) {
			String conditionJson = (String) getModel().getValue("fruncondition");
			// The run condition is built over the source main type; the selected-entity set holds
			// only the main entity name, attachment and picture properties are left out of the
			// tree, and the form is opened with onlyHeadFields true.
			MainEntityType mainType = this.plugin.getRuleFormHelper().getSrcMainType();
			HashSet<String> selectedEntity = new HashSet();
			selectedEntity.add(mainType.getName());
			BillTreeBuildParameter parameter = new BillTreeBuildParameter(mainType);
			parameter.getForbidClassTypes().add(AttachmentProp.class);
			parameter.getForbidClassTypes().add(PictureProp.class);
			parameter.getSelectedEntity().addAll(selectedEntity);
			TreeNode billTreeNode = EntityParseHelper.buildBillTreeNodes(parameter);
			String fldNodes = SerializationUtils.toJsonString(billTreeNode);
			showConditionForm(conditionJson, mainType.getName(), true, fldNodes, sourceFldKey);
		} else if ("fsourcefieldname".equals(sourceFldKey)) {
			doClickSourceField();
		} else if ("ffieldformuladesc".equals(sourceFldKey)) {
			doClickFieldFormula();
		} else if (StringUtils.isNotBlank(sourceFldKey) && sourceFldKey.startsWith("g_")) {
			groupByClick(sourceFldKey);
		} else if ("br_bizruledesc".equalsIgnoreCase(sourceFldKey)) {
			doClickBizRule();
		} else if ("filterexprdesc".equals(sourceFldKey)) {
			// Advanced filter works on the current adv_filter row; its tree has no selected-entity
			// restriction and the form is opened with onlyHeadFields false.
			int row = getModel().getEntryCurrentRowIndex("adv_filter");
			String runConditionJson = (String) getModel().getValue("advfilterjson", row);

			MainEntityType mainType = this.plugin.getRuleFormHelper().getSrcMainType();
			BillTreeBuildParameter parameter = new BillTreeBuildParameter(mainType);
			parameter.getForbidClassTypes().add(AttachmentProp.class);
			parameter.getForbidClassTypes().add(PictureProp.class);

			TreeNode billTreeNode = EntityParseHelper.buildBillTreeNodes(parameter);
			String fldNodes = SerializationUtils.toJsonString(billTreeNode);
			showFilterAdvConditionForm(runConditionJson, mainType.getName(), false, fldNodes, sourceFldKey);
		}
	}

	/**
	 * Toolbar dispatch; itemKey must be non-null because equalsIgnoreCase is called on it. Plugin
	 * add, modify and script items are delegated to PlugPolicyHelper.
	 */
	public void itemClick(ItemClickEvent e) {
		String itemKey = e.getItemKey();
		if (itemKey.equalsIgnoreCase("btnaddaction")) {
			doShowNewBizRule();
		} else if (itemKey.equalsIgnoreCase("btnmodifyaction")) {
			doClickBizRule();
		} else if (itemKey.equalsIgnoreCase("btnaddplug")) {
			PlugPolicyHelper.showAddPlugForm(this.view, this.plugin);
		} else if (itemKey.equalsIgnoreCase("btnaddjsplug")) {
			PlugPolicyHelper.showAddJSPlugForm(this.view, this.plugin);
		} else if (itemKey.equalsIgnoreCase("btnaddtsplug")) {
			PlugPolicyHelper.showAddTSPlugForm(this.view, this.plugin);
		} else if (itemKey.equalsIgnoreCase("selectts")) {
			PlugPolicyHelper.openPluginJavaScript(this.view, this.plugin);
		} else if (itemKey.equalsIgnoreCase("btnmodifyplug")) {
			PlugPolicyHelper.showModifyPlugForm(this.view, this.plugin);
		} else if (StringUtils.equalsIgnoreCase("bar_billtype_test", itemKey)) {
			doTestBillTypeMap();
		} else if (StringUtils.equalsIgnoreCase("bar_billtype_newentry", itemKey)) {
			// Gives the current bill-type map row a freshly generated Uuid16 id.
			int row = getModel().getEntryCurrentRowIndex("billtypemappolicy");
			getModel().setValue("billtypemapitemid", Uuid16.create().toString(), row);
		}
	}

	/**
	 * Only the fclearsourcefield link is handled; SetRuleHelper clears the source field of the
	 * clicked row.
	 */
	public void hyperLinkClick(HyperLinkClickEvent e) {
		String fieldKey = e.getFieldName();
		int row = e.getRowIndex();
		if ("fclearsourcefield".equalsIgnoreCase(fieldKey)) {
			SetRuleHelper setRuleHelper = new SetRuleHelper(this.view, this.plugin, this.extControlDomain,
					this.extControlEditDomain);
			setRuleHelper.clearSourceField(row);
		}
	}

	/**
	 * Receives popup results by the key given to each CloseCallBack; an empty or blank return is
	 * treated as cancel by the receive methods.
	 */
	public void closedCallBack(String sourceFldKey, Object returnData) {
		if ("frunconditiondesc".equals(sourceFldKey)) {
			String json = (String) returnData;
			// The run condition lives on the header, so an empty entry key makes receiveCondition
			// write without a row index.
			receiveCondition(json, "", "fruncondition", "frunconditiondesc");
		} else if ("fsourcefieldname".equals(sourceFldKey)) {
			MainEntityType mainType = this.plugin.getRuleFormHelper().getSrcMainType();
			receiveSelectField(mainType, (String) returnData, "fieldmappolicy", "fsourcefield", "fsourcefieldname");
		} else if ("ffieldformuladesc".equals(sourceFldKey)) {
			// The F7 basedata list opened for constants answers under the same key with selected
			// rows; the formula, value-by-condition and combo forms answer with a string.
			if ((returnData instanceof ListSelectedRowCollection)) {
				doReceiveFieldConstant((ListSelectedRowCollection) returnData);
			} else {
				doReceiveFieldFormula((String) returnData);
			}
		} else if (StringUtils.isNotBlank(sourceFldKey) && sourceFldKey.startsWith("groupby_")) {
			groupAddRow(sourceFldKey, returnData);
		} else if ("btnaddaction".equalsIgnoreCase(sourceFldKey)) {
			doReceiveNewBizRule((String) returnData);
		} else if ("br_bizruledesc".equalsIgnoreCase(sourceFldKey)) {
			doReceiveBizRule((String) returnData);
		} else if ("btnaddplug".equalsIgnoreCase(sourceFldKey)) {
			PlugPolicyHelper.receiveNewPlug(this.view, this.plugin, returnData);
		} else if ("btnaddjsplug".equalsIgnoreCase(sourceFldKey)) {
			PlugPolicyHelper.receiveNewJSPlug(this.view, this.plugin, returnData);
		} else if ("btnaddtsplug".equalsIgnoreCase(sourceFldKey)) {
			PlugPolicyHelper.receiveNewTSPlug(this.view, this.plugin, returnData);
		} else if ("selectts".equalsIgnoreCase(sourceFldKey)) {
			PlugPolicyHelper.selectTSPlug(this.view, this.plugin, returnData);
		} else if ("btnmodifyplug".equalsIgnoreCase(sourceFldKey)) {
			PlugPolicyHelper.receiveModifyPlug(this.view, this.plugin, returnData);
		} else if ("filterexprdesc".equalsIgnoreCase(sourceFldKey)) {
			String json = (String) returnData;
			receiveFilterCondition(json, "adv_filter", "advfilterjson", "filterexprdesc");
		}
	}

	/**
	 * For each changed row whose new value is blank, sets the given field to null on that row;
	 * rows with a non-blank new value keep their stored value.
	 */
	private void doClearFieldValue(String key, ChangeData[] changeDatas) {
		for (ChangeData changeData : changeDatas) {
			if (StringUtils.isBlank(changeData.getNewValue())) {
				getModel().setValue(key, null, changeData.getRowIndex());
			}
		}
	}

	/**
	 * Opens the source-field picker only for rows whose convert type is SourceField; a blank type
	 * returns early, and a non-numeric type would make Integer.parseInt throw.
	 */
	private void doClickSourceField() {
		MainEntityType targetMainType = this.plugin.getRuleFormHelper().getTgtMainType();
		String entityKey = "fieldmappolicy";
		String targetFieldKey = "ftargetfield";
		String convertTypeFieldKey = "fconverttype";
		String sourceCltKey = "fsourcefieldname";
		int row = getModel().getEntryCurrentRowIndex(entityKey);
		String convertType = (String) getModel().getValue(convertTypeFieldKey, row);

		if (StringUtils.isBlank(convertType)) {
			return;
		}
		if (FieldConvertType.SourceField.getValue() == Integer.parseInt(convertType)) {
			String targetFieldValue = (String) getModel().getValue(targetFieldKey, row);

			// The target field must resolve in the target main type; otherwise nothing opens.
			IDataEntityProperty targetProperty = targetMainType.findProperty(targetFieldValue);
			if (targetProperty == null) {
				return;
			}
			MainEntityType sourceMainType = this.plugin.getRuleFormHelper().getSrcMainType();
			// The target property is handed to the tree builder together with the source type, and
			// primary-key fields are included; a text target also hides ItemClassProp fields.
			BillTreeBuildParameter parameter = new BillTreeBuildParameter(sourceMainType, null, targetProperty);
			parameter.setIncludePKField(true);
			if ((targetProperty instanceof TextProp)) {
				parameter.getForbidClassTypes().add(ItemClassProp.class);
			}
			TreeNode srcBillNode = EntityParseHelper.buildBillTreeNodes(parameter);
			showSelectFieldForm(srcBillNode, sourceCltKey);
		}
	}

	/**
	 * Shared by the source-field and group-by pickers; the serialized tree goes in as treenodes
	 * and the chosen property name returns under sourceCtrlKey.
	 */
	private void showSelectFieldForm(TreeNode srcBillNode, String sourceCtrlKey) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_selectfield");
		String nodesJson = SerializationUtils.toJsonString(srcBillNode);
		showParameter.getCustomParams().put("treenodes", nodesJson);
		showParameter.setCloseCallBack(new CloseCallBack(this.plugin, sourceCtrlKey));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		getView().showForm(showParameter);
	}

	/**
	 * A blank property name means nothing was picked and changes nothing. The caption comes from
	 * buildPropFullCaption; a blank entity key writes header fields, otherwise the current row of
	 * that entry.
	 */
	private void receiveSelectField(MainEntityType mainType, String returnPropName, String entityKey,
			String sourceCtrlKey, String descFldKey) {
		if (StringUtils.isBlank(returnPropName)) {
			return;
		}
		String fieldCaption = EntityParseHelper.buildPropFullCaption(mainType, returnPropName);
		if (StringUtils.isBlank(entityKey)) {
			getModel().setValue(sourceCtrlKey, returnPropName);
			getModel().setValue(descFldKey, fieldCaption);
		} else {
			int row = getModel().getEntryCurrentRowIndex(entityKey);
			getModel().setValue(sourceCtrlKey, returnPropName, row);
			getModel().setValue(descFldKey, fieldCaption, row);
		}
	}

	/**
	 * An empty rule JSON opens the rule form for a new rule; its result returns under btnaddaction
	 * and is appended by doReceiveNewBizRule.
	 */
	private void doShowNewBizRule() {
		String bizRuleJson = "";

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_updatedataservice");
		showParameter.getCustomParams().put("crbizruleelement", bizRuleJson);
		showParameter.getCustomParams().put("targetentitynumber", this.plugin.getRuleFormHelper().getTargetEntityNumber());
		showParameter.setCloseCallBack(new CloseCallBack(this.plugin, "btnaddaction"));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		getView().showForm(showParameter);
	}

	/**
	 * Appends a row and takes the last index as the new row, so createNewEntryRow is expected to
	 * add at the end. The rule id, full JSON and description are stored on it.
	 */
	private void doReceiveNewBizRule(String returnData) {
		if (StringUtils.isBlank(returnData)) {
			return;
		}
		String bizRuleJson = returnData;
		CRBizRuleElement bizRule = SerializationUtils.fromJsonString(bizRuleJson,
				CRBizRuleElement.class);
		String entityKey = "bizrulepolicy";
		getModel().createNewEntryRow(entityKey);
		int row = getModel().getEntryRowCount(entityKey) - 1;
		getModel().setValue("br_id", bizRule.getId(), row);
		getModel().setValue("br_bizruleitem", bizRuleJson, row);
		getModel().setValue("br_bizruledesc", bizRule.getDescription().toString(), row);
	}

	/**
	 * Uses the grid's focus row rather than the model's current row; -1 means no row is focused,
	 * and a tip is shown instead of opening the form.
	 */
	private void doClickBizRule() {
		String entityKey = "bizrulepolicy";
		AbstractGrid grid = (AbstractGrid)getView().getControl(entityKey);
		int row = grid.getEntryState().getFocusRow();
		if (row == -1) {
			getView().showTipNotification(
					ResManager.loadKDString("请选中一行再进行操作。", "ConvertRuleEdit_76", BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}
		String bizRuleJson = (String) getModel().getValue("br_bizruleitem", row);
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_updatedataservice");
		showParameter.getCustomParams().put("crbizruleelement", bizRuleJson);
		showParameter.getCustomParams().put("targetentitynumber", this.plugin.getRuleFormHelper().getTargetEntityNumber());
		showParameter.setCloseCallBack(new CloseCallBack(this.plugin, "br_bizruledesc"));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		getView().showForm(showParameter);
	}

	/**
	 * Replaces the JSON and description on the current bizrulepolicy row; br_id is not rewritten.
	 */
	private void doReceiveBizRule(String returnData) {
		if (StringUtils.isBlank(returnData)) {
			return;
		}
		String bizRuleJson = returnData;
		CRBizRuleElement bizRule = SerializationUtils.fromJsonString(bizRuleJson,
				CRBizRuleElement.class);
		String entityKey = "bizrulepolicy";
		int row = getModel().getEntryCurrentRowIndex(entityKey);
		getModel().setValue("br_bizruleitem", bizRuleJson, row);
		getModel().setValue("br_bizruledesc", bizRule.getDescription().toString(), row);
	}

	/**
	 * Opens the editor that fits the current field-map row's convert type and target property.
	 * Attachment targets and targets missing from the target type open nothing.
	 */
	private void doClickFieldFormula() {
		String entityKey = "fieldmappolicy";
		String targetFld = "ftargetfield";
		String convertTypeFld = "fconverttype";
		String formulaFld = "ffieldformula";
		String formulaDescFld = "ffieldformuladesc";

		MainEntityType targetMainType = this.plugin.getRuleFormHelper().getTgtMainType();
		int row = getModel().getEntryCurrentRowIndex(entityKey);
		String targetPropName = (String) getModel().getValue(targetFld, row);

		IDataEntityProperty targetProperty = targetMainType.findProperty(targetPropName);
		if (targetProperty == null) {
			return;
		}
		if (!(isPropertySupportFieldFormula(targetProperty))) {
			return;
		}
		// The source field tree is cached through RuleCacheHelper together with a
		// hide-ItemClassProp flag. It is rebuilt when nothing is cached or the cached flag differs
		// from the one needed now. Example: cached for a text target (flag true), now a basedata
		// target (flag false), so it is rebuilt without the forbid and the flag is stored as
		// false.
		String billNodeJson = RuleCacheHelper.getSourceBillTreeNode(this.plugin);
		boolean isHideItemClassProp = targetProperty instanceof TextProp;
		boolean isHideItemClassPropByCache = RuleCacheHelper.isHideItemClassProp(this.plugin);
		if (StringUtils.isBlank(billNodeJson) || (isHideItemClassProp && !isHideItemClassPropByCache)
				|| (!isHideItemClassProp && isHideItemClassPropByCache)) {
			MainEntityType sourceMainType = this.plugin.getRuleFormHelper().getSrcMainType();
			BillTreeBuildParameter parameter = new BillTreeBuildParameter(sourceMainType);
			parameter.setIncludePKField(true);
			if (isHideItemClassProp) {
				parameter.getForbidClassTypes().add(ItemClassProp.class);
			}
			RuleCacheHelper.setIsHideItemClassProp(this.plugin, isHideItemClassProp);
			TreeNode billTreeNode = EntityParseHelper.buildBillTreeNodes(parameter);
			billNodeJson = RuleCacheHelper.putSourceBillTreeNode(this.plugin, billTreeNode);
		}
		// The tree is prepared before this check, so a blank convert type still fills the cache
		// before returning.
		String convertType = (String) getModel().getValue(convertTypeFld, row);
		if (StringUtils.isBlank(convertType)) {
			return;
		}
		// A blank formula is replaced by an empty CRFormula's JSON so the formula form always
		// receives a parseable object.
		if (FieldConvertType.Formula.getValue() == Integer.parseInt(convertType)) {
			String formula = (String) getModel().getValue(formulaFld, row);
			if (StringUtils.isBlank(formula)) {
				CRFormula crFormula = new CRFormula();
				formula = SerializationUtils.toJsonString(crFormula);
			}
			showFormulaForm(formula, this.plugin.getRuleFormHelper().getSrcMainType().getName(), billNodeJson,
					formulaDescFld);
		} else if (FieldConvertType.ByCondition.getValue() == Integer.parseInt(convertType)) {
			String formula = (String) getModel().getValue(formulaFld, row);
			if (StringUtils.isBlank(formula)) {
				CRValByConditions valByConditions = new CRValByConditions();
				formula = SerializationUtils.toJsonString(valByConditions);
			}
			showValByConditionForm(formula, billNodeJson, formulaDescFld, targetProperty);
		} else if (FieldConvertType.CONSTANT.getValue() == Integer.parseInt(convertType)) {
			trySetInitOrgFuncIdForOrgProp(targetProperty, getView().getFormShowParameter());
			trySetConstantFormula();
			if ((targetProperty instanceof ItemClassProp)) {
				CloseCallBack closeCallBack = new CloseCallBack(this.plugin, formulaDescFld);
				DynamicObjectCollection dynamicObjects = (DynamicObjectCollection)getModel().getDataEntity(true).get("fieldmappolicy");
				CRFormula crFormula = null;
				for (DynamicObject dynamicObject : dynamicObjects) {
					// Calls toString on every row's target field, so each fieldmappolicy row must
					// have one set.
					if (StringUtils.equals(((ItemClassProp)targetProperty).getTypePropName(), dynamicObject.get("ftargetfield").toString())
							&& !StringUtils.isEmpty((String)dynamicObject.get("ffieldformula"))) {
						crFormula = SerializationUtils.fromJsonString((String)dynamicObject.get("ffieldformula"), CRFormula.class);
					}
				}
				if (crFormula != null) {
					SelectBasedataValue.get().showF7List(crFormula.getExpression(), getView(), closeCallBack);
				} else {
					SelectBasedataValue.get().showF7List((BasedataProp) targetProperty, getView(), closeCallBack);
				}
			} else if ((targetProperty instanceof BasedataProp)) {
				CloseCallBack closeCallBack = new CloseCallBack(this.plugin, formulaDescFld);
				SelectBasedataValue.get().showF7List((BasedataProp) targetProperty, getView(), closeCallBack);
			} else if ((targetProperty instanceof ComboProp)) {
				showComboForm((ComboProp) targetProperty, formulaDescFld);
			}
		}
	}

	/**
	 * Adds initOrgFuncId only for org properties with a non-blank org function; any exception is
	 * logged as a warning and swallowed so the popup still opens.
	 */
	private void trySetInitOrgFuncIdForOrgProp(IDataEntityProperty targetProperty,
			FormShowParameter formShowParameter) {
		try {
			if ((targetProperty instanceof OrgProp)
					&& (StringUtils.isNotBlank(((OrgProp) targetProperty).getOrgFunc()))) {
				formShowParameter.getCustomParams().put("initOrgFuncId", ((OrgProp) targetProperty).getOrgFunc());
			}
		} catch (Exception e) {
			log.warn("trySetInitOrgFuncIdForOrgProp eror is " + e);
		}
	}

	/**
	 * Puts the current row's non-blank formula on this view's show parameter as
	 * CONSTANT_CRFORMULA_JSON; a blank formula adds nothing and exceptions are only logged.
	 */
	private void trySetConstantFormula() {
		try {
			int row = getModel().getEntryCurrentRowIndex("fieldmappolicy");
			Object formula = getModel().getValue("ffieldformula", row);
			if (StringUtils.isNotBlank(formula))
				getView().getFormShowParameter().setCustomParam("CONSTANT_CRFORMULA_JSON", formula);
		} catch (Exception e) {
			log.warn("trySetConstantFormula eror is " + e);
		}
	}

	/**
	 * Every property type except attachments can take a formula.
	 */
	private boolean isPropertySupportFieldFormula(IDataEntityProperty targetProperty) {
		return (!(targetProperty instanceof AttachmentProp));
	}

	/**
	 * Only the first selected row is used: its name becomes the display text and its primary key
	 * the expression of a new CRFormula, stored on the current field-map row.
	 */
	private void doReceiveFieldConstant(ListSelectedRowCollection returnData) {
		if ((StringUtils.isBlank(returnData)) || (returnData.size() == 0)) {
			return;
		}
		CRFormula formula = new CRFormula();
		formula.setExprTran(returnData.get(0).getName());
		formula.setExpression(returnData.get(0).getPrimaryKeyValue().toString());
		String json = SerializationUtils.toJsonString(formula);

		String entityKey = "fieldmappolicy";
		String formulaFld = "ffieldformula";
		String formulaDescFld = "ffieldformuladesc";
		if (StringUtils.isBlank(entityKey)) {
			getModel().setValue(formulaFld, json);
			getModel().setValue(formulaDescFld, formula.getExprTran());
		} else {
			int row = getModel().getEntryCurrentRowIndex(entityKey);
			getModel().setValue(formulaFld, json, row);
			getModel().setValue(formulaDescFld, formula.getExprTran(), row);
		}
	}

	/**
	 * Formula and CONSTANT returns are parsed as CRFormula, any other type as CRValByConditions; a
	 * string returned by the combo form under this key therefore lands in receiveFormula.
	 */
	private void doReceiveFieldFormula(String returnData) {
		if (StringUtils.isBlank(returnData)) {
			return;
		}

		String entityKey = "fieldmappolicy";
		String convertTypeFld = "fconverttype";
		String formulaFld = "ffieldformula";
		String formulaDescFld = "ffieldformuladesc";

		int row = getModel().getEntryCurrentRowIndex(entityKey);
		String convertType = (String) getModel().getValue(convertTypeFld, row);
		if ((FieldConvertType.Formula.getValue() == Integer.parseInt(convertType))
				|| (FieldConvertType.CONSTANT.getValue() == Integer.parseInt(convertType))) {
			receiveFormula(returnData, entityKey, formulaFld, formulaDescFld);
		} else {
			receiveValByCondition(returnData, entityKey, formulaFld, formulaDescFld);
		}
	}

	/**
	 * The combo items are serialized by getComboItems and the selection returns under
	 * sourceCtrlKey.
	 */
	private void showComboForm(ComboProp comboProp, String sourceCtrlKey) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("ide_comboitemsselect");
		showParameter.getCustomParams().put("comboProp", getComboItems(comboProp));
		showParameter.setCloseCallBack(new CloseCallBack(this.plugin, sourceCtrlKey));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		getView().showForm(showParameter);
	}

	/**
	 * Wraps the items in ComboToJsonSerializer and serializes them with a binder registered for
	 * ComboItemsEditPlugin.ComboJsonSerializer, returning the serialized Items entry, or the raw
	 * item list when the map has no such key.
	 */
	private Object getComboItems(ComboProp comboProp) {
		List<ValueMapItem> items = comboProp.getComboItems();
		ComboToJsonSerializer comboJson = new ComboToJsonSerializer();
		comboJson.setItems(items);
		List<IDataEntityType> dts = new ArrayList();
		dts.add(OrmUtils.getDataEntityType(ComboItemsEditPlugin.ComboJsonSerializer.class));
		DcJsonSerializer serializer = new DcJsonSerializer(new ListDcxmlBinder(false, dts));
		Map<String, Object> mapCombo = serializer.serializeToMap(comboJson, null);
		return mapCombo.containsKey("Items") ? mapCombo.get("Items") : items;
	}

	/**
	 * Holder whose annotated getter tells the serializer the collection holds ValueMapItem
	 * elements.
	 */
	public static class ComboToJsonSerializer {
		private List<ValueMapItem> items = new ArrayList();

		@CollectionPropertyAttribute(collectionItemPropertyType = ValueMapItem.class)
		public List<ValueMapItem> getItems() {
			return this.items;
		}

		public void setItems(List<ValueMapItem> items) {
			this.items = items;
		}
	}

	/**
	 * The function-type XML comes from the plugin's rule cache and is sent with the formula,
	 * entity number and field tree.
	 */
	private void showFormulaForm(String formulaJson, String entityNumber, String fieldNodes, String sourceCtrlKey) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_formula");
		showParameter.getCustomParams().put("formula", formulaJson);
		showParameter.getCustomParams().put("entitynumber", entityNumber);
		showParameter.getCustomParams().put("treenodes", fieldNodes);
		String funcsXML = RuleCacheHelper.getFuncsXML(this.plugin);
		showParameter.getCustomParams().put("functiontypes", funcsXML);
		showParameter.setCloseCallBack(new CloseCallBack(this.plugin, sourceCtrlKey));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		getView().showForm(showParameter);
	}

	/**
	 * A blank return is ignored; otherwise the JSON and the formula's exprDesc go to the header or
	 * to the current row of the given entry.
	 */
	private void receiveFormula(String formulaJson, String entryEntityKey, String formulaFldKey, String descFldKey) {
		if (StringUtils.isNotBlank(formulaJson)) {
			CRFormula formula = SerializationUtils.fromJsonString(formulaJson, CRFormula.class);
			if (StringUtils.isBlank(entryEntityKey)) {
				getModel().setValue(formulaFldKey, formulaJson);
				getModel().setValue(descFldKey, formula.getExprDesc());
			} else {
				int row = getModel().getEntryCurrentRowIndex(entryEntityKey);
				getModel().setValue(formulaFldKey, formulaJson, row);
				getModel().setValue(descFldKey, formula.getExprDesc(), row);
			}
		}
	}

	/**
	 * Basedata targets also send their base entity id, and org targets their org function, so the
	 * popup can offer matching values.
	 */
	private void showValByConditionForm(String json, String fieldNodes, String sourceCtrlKey,
			IDataEntityProperty targetProperty) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_valbycondition");
		showParameter.getCustomParams().put("crvalbyconditions", json);
		showParameter.getCustomParams().put("entitynumber", this.plugin.getRuleFormHelper().getSrcMainType().getName());
		showParameter.getCustomParams().put("treenodes", fieldNodes);
		if ((targetProperty instanceof BasedataProp)) {
			showParameter.getCustomParams().put("baseentityid", ((BasedataProp) targetProperty).getBaseEntityId());
			trySetInitOrgFuncIdForOrgProp(targetProperty, showParameter);
		}
		String funcsXML = RuleCacheHelper.getFuncsXML(this.plugin);
		showParameter.getCustomParams().put("functiontypes", funcsXML);
		showParameter.setCloseCallBack(new CloseCallBack(this.plugin, sourceCtrlKey));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		getView().showForm(showParameter);
	}

	/**
	 * Stores the JSON and the CRValByConditions description, on the header when no entry key is
	 * given, else on the entry's current row.
	 */
	private void receiveValByCondition(String json, String entryEntityKey, String formulaFldKey, String descFldKey) {
		if (StringUtils.isNotBlank(json)) {
			CRValByConditions valByConditions = SerializationUtils.fromJsonString(json,
					CRValByConditions.class);
			if (StringUtils.isBlank(entryEntityKey)) {
				getModel().setValue(formulaFldKey, json);
				getModel().setValue(descFldKey, valByConditions.getDescription());
			} else {
				int row = getModel().getEntryCurrentRowIndex(entryEntityKey);
				getModel().setValue(formulaFldKey, json, row);
				getModel().setValue(descFldKey, valByConditions.getDescription(), row);
			}
		}
	}

	/**
	 * Takes the same parameters as showConditionForm but opens the advanced filter condition form.
	 */
	private void showFilterAdvConditionForm(String conditionJson, String entityNumber, boolean onlyHeadFields,
											String fieldNodes, String sourceCtrlKey) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_filteradv_condition");
		showParameter.getCustomParams().put("formula", conditionJson);
		showParameter.getCustomParams().put("entitynumber", entityNumber);
		showParameter.getCustomParams().put("onlyheadfield", String.valueOf(onlyHeadFields));
		showParameter.getCustomParams().put("treenodes", fieldNodes);
		String funcsXML = RuleCacheHelper.getFuncsXML(this.plugin);
		showParameter.getCustomParams().put("functiontypes", funcsXML);
		showParameter.setCloseCallBack(new CloseCallBack(this.plugin, sourceCtrlKey));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		getView().showForm(showParameter);
	}

	/**
	 * onlyHeadFields is sent as the string true or false.
	 */
	private void showConditionForm(String conditionJson, String entityNumber, boolean onlyHeadFields, String fieldNodes,
			String sourceCtrlKey) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_condition");
		showParameter.getCustomParams().put("formula", conditionJson);
		showParameter.getCustomParams().put("entitynumber", entityNumber);
		showParameter.getCustomParams().put("onlyheadfield", String.valueOf(onlyHeadFields));
		showParameter.getCustomParams().put("treenodes", fieldNodes);

		String funcsXML = RuleCacheHelper.getFuncsXML(this.plugin);
		showParameter.getCustomParams().put("functiontypes", funcsXML);
		showParameter.setCloseCallBack(new CloseCallBack(this.plugin, sourceCtrlKey));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		getView().showForm(showParameter);
	}

	/**
	 * Header writes use exprDesc, and so do entry-row writes.
	 */
	private void receiveCondition(String conditionJson, String entryEntityKey, String conditionFldKey,
			String descFldKey) {
		if (StringUtils.isNotBlank(conditionJson)) {
			CRCondition condition = SerializationUtils.fromJsonString(conditionJson, CRCondition.class);
			if (StringUtils.isBlank(entryEntityKey)) {
				getModel().setValue(conditionFldKey, conditionJson);
				getModel().setValue(descFldKey, condition.getExprDesc());
			} else {
				int row = getModel().getEntryCurrentRowIndex(entryEntityKey);
				getModel().setValue(conditionFldKey, conditionJson, row);
				getModel().setValue(descFldKey, condition.getExprDesc(), row);
			}
		}
	}

	/**
	 * On an entry row this writes exprTran into the description field plus the condition id into
	 * ft_id and its description into advfilterdesc; the header path writes only the JSON and
	 * exprDesc.
	 */
	private void receiveFilterCondition(String conditionJson, String entryEntityKey, String conditionFldKey,
			String descFldKey) {
		if (StringUtils.isNotBlank(conditionJson)) {
			CRCondition condition = SerializationUtils.fromJsonString(conditionJson, CRCondition.class);
			if (StringUtils.isBlank(entryEntityKey)) {
				getModel().setValue(conditionFldKey, conditionJson);
				getModel().setValue(descFldKey, condition.getExprDesc());
			} else {
				int row = getModel().getEntryCurrentRowIndex(entryEntityKey);
				getModel().setValue(conditionFldKey, conditionJson, row);
				getModel().setValue(descFldKey, condition.getExprTran(), row);
				getModel().setValue("ft_id", condition.getId(), row);
				getModel().setValue("advfilterdesc", condition.getDescription(), row);
			}
		}
	}

	/**
	 * A blank type clears nothing. SourceField clears only the formula pair; any other type clears
	 * both the source-field pair and the formula pair. Example: switching a row to Formula empties
	 * fsourcefield, fsourcefieldname, ffieldformula and ffieldformuladesc, so a value of the old
	 * kind is not reopened in the new editor.
	 */
	private void convertTypeChanged(int row) {
		String convertType = (String) getModel().getValue("fconverttype", row);
		if (StringUtils.isBlank(convertType)) {
			return;
		}
		if (FieldConvertType.SourceField.getValue() == Integer.parseInt(convertType)) {
			getModel().setValue("ffieldformula", "", row);
			getModel().setValue("ffieldformuladesc", "", row);
		} else {
			getModel().setValue("fsourcefield", "", row);
			getModel().setValue("fsourcefieldname", "", row);
			getModel().setValue("ffieldformula", "", row);
			getModel().setValue("ffieldformuladesc", "", row);
		}
	}

	/**
	 * The lock domain goes to both helpers, the edit domain only to SetRuleHelper.
	 */
	private ExtControlLockDomain extControlDomain;
	private ExtControlEditDomain extControlEditDomain;

	/**
	 * For each grouping level, its grid and add and delete buttons are enabled only while the
	 * combo holds GroupByField; leaving that mode asks to clear the grid when isPopUpTips allows
	 * it.
	 */
	public void groupByChanged(String key, boolean isPopUpTips) {
		if ("g_billcombo".equalsIgnoreCase(key)) {
			String value = (String) getModel().getValue(key);
			setEnable(Boolean.valueOf(String.valueOf(GroupByMode.GroupByField.getValue()).equals(value)), new String[] {
					"g_billentry", "g_billadd", "g_billdel" });
			String confirmTip = ResManager.loadKDString("调整分单策略将清除分单依据字段，请确认是否继续？", "ConvertRuleEdit_100",
					BOS_DESIGNER_PLUGIN, new Object[0]);
			confirmClearEntryData("g_billdel", value, confirmTip, isPopUpTips);
		} else if ("g_entrycombo".equalsIgnoreCase(key)) {
			String value = (String) getModel().getValue(key);
			setEnable(Boolean.valueOf(String.valueOf(GroupByMode.GroupByField.getValue()).equals(value)), new String[] {
					"g_entry", "g_entryadd", "g_entrydel" });
			String confirmTip = ResManager.loadKDString("调整单据体行合并策略将清除分单依据字段，请确认是否继续？", "ConvertRuleEdit_101",
					BOS_DESIGNER_PLUGIN, new Object[0]);
			confirmClearEntryData("g_entrydel", value, confirmTip, isPopUpTips);
		} else if ("g_subentrycombo".equalsIgnoreCase(key)) {
			String value = (String) getModel().getValue(key);
			setEnable(Boolean.valueOf(String.valueOf(GroupByMode.GroupByField.getValue()).equals(value)), new String[] {
					"g_subentry", "g_subentryadd", "g_subentrydel" });
			String confirmTip = ResManager.loadKDString("调整子单据体行合并策略将清除分单依据字段，请确认是否继续？", "ConvertRuleEdit_102",
					BOS_DESIGNER_PLUGIN, new Object[0]);
			confirmClearEntryData("g_subentrydel", value, confirmTip, isPopUpTips);
		}
	}

	/**
	 * Asks only when the new value is not GroupByField and prompting is allowed; the delete key is
	 * the callback id, so the answer returns as g_billdel, g_entrydel or g_subentrydel.
	 */
	private void confirmClearEntryData(String delType, String value, String confirmTip, boolean isPopUpTips) {
		if ((!String.valueOf(GroupByMode.GroupByField.getValue()).equals(value)) && (isPopUpTips)) {
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(delType);
			getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, confirmCallBacks);
		}
	}

	/**
	 * Sends a setEnable action straight to the client proxy with an empty policy and the given
	 * keys, instead of going through the view's own enable API.
	 */
	public void setEnable(Boolean value, String... ctlKeys) {
		Map<String, Object> enableMap = new HashMap();
		enableMap.put("policy", "");
		enableMap.put("enable", value);
		enableMap.put("keys", ctlKeys);
		getView().getService(IClientViewProxy.class).addAction("setEnable", enableMap);
	}

	/**
	 * Add keys open the source-field picker limited to the source link entities, with primary
	 * keys, no attachment or picture fields and MulBasedataProp excluded as reference field type.
	 * The callback key is groupby_ plus the grid key. Delete keys remove the selected rows of the
	 * matching grid; no selection deletes nothing.
	 */
	public void groupByClick(String sourceFldKey) {
		switch (sourceFldKey) {
		case "g_billadd":
		case "g_entryadd":
		case "g_subentryadd":
			GetRuleHelper getRuleHelper = new GetRuleHelper(this.view, this.plugin, this.extControlDomain);
			HashSet<String> selectEntitys = getRuleHelper.getSourceLinkEntitys();
			BillTreeBuildParameter parameter = new BillTreeBuildParameter(
					this.plugin.getRuleFormHelper().getSrcMainType());
			parameter.getSelectedEntity().addAll(selectEntitys);
			parameter.setIncludePKField(true);
			parameter.getForbidClassTypes().add(AttachmentProp.class);
			parameter.getForbidClassTypes().add(PictureProp.class);
			parameter.getForbidRefPropFieldTypes().add(MulBasedataProp.class);
			TreeNode srcBillNode = EntityParseHelper.buildBillTreeNodes(parameter);
			String gEntryKey = "";
			if ("g_billadd".equals(sourceFldKey)) {
				gEntryKey = "g_billentry";
			} else if ("g_entryadd".equals(sourceFldKey)) {
				gEntryKey = "g_entry";
			} else if ("g_subentryadd".equals(sourceFldKey)) {
				gEntryKey = "g_subentry";
			}
			showSelectFieldForm(srcBillNode, "groupby_" + gEntryKey);
			break;
		case "g_billdel":
		case "g_entrydel":
		case "g_subentrydel":
			String key = groupByDelToEntry(sourceFldKey);
			EntryGrid grid = (EntryGrid) getView().getControl(key);
			int[] selectRows = grid.getEntryState().getSelectedRows();
			if ((selectRows != null) && (selectRows.length > 0)) {
				getModel().deleteEntryRows(key, selectRows);
			}
			break;
		}
	}

	/**
	 * Maps a delete button key to its grid key; an unknown key gives an empty string.
	 */
	public String groupByDelToEntry(String delKey) {
		String entryKey = "";
		if ("g_billdel".equalsIgnoreCase(delKey)) {
			entryKey = "g_billentry";
		}
		if ("g_entrydel".equalsIgnoreCase(delKey)) {
			entryKey = "g_entry";
		}
		if ("g_subentrydel".equalsIgnoreCase(delKey)) {
			entryKey = "g_subentry";
		}
		return entryKey;
	}

	/**
	 * substring(8) strips the eight-character groupby_ prefix. Example: groupby_g_entry gives
	 * g_entry, so g_entrykey and g_entryname are filled. A blank return adds nothing, and picking
	 * the same field again adds a second row because existing rows are not checked.
	 */
	public void groupAddRow(String callBackKey, Object returnData) {
		String entryKey = callBackKey.substring(8);
		String fieldKey = "";
		String fieldName = "";
		MainEntityType srcMainType = this.plugin.getRuleFormHelper().getSrcMainType();
		if ("g_billentry".equals(entryKey)) {
			fieldKey = "g_billentrykey";
			fieldName = "g_billentryname";
		} else if ("g_entry".equals(entryKey)) {
			fieldKey = "g_entrykey";
			fieldName = "g_entryname";
		} else if ("g_subentry".equals(entryKey)) {
			fieldKey = "g_subentrykey";
			fieldName = "g_subentryname";
		}
		if (StringUtils.isBlank(returnData)) {
			return;
		}
		String fieldCaption = EntityParseHelper.buildPropFullCaption(srcMainType, (String) returnData);
		int row = getModel().createNewEntryRow(entryKey);
		getModel().setValue(fieldKey, returnData, row);
		getModel().setValue(fieldName, fieldCaption, row);
	}

	/**
	 * Returns silently when either main type is missing. A fresh ConvertRuleElement gets only its
	 * bill-type map policy from the form through GetRuleHelper; that policy is serialized and sent
	 * to the test form, which has no close callback, so nothing comes back.
	 */
	public void doTestBillTypeMap() {
		if (this.plugin.getRuleFormHelper().getSrcMainType() == null) {
			return;
		}
		String sourceEntityNumber = this.plugin.getRuleFormHelper().getSrcMainType().getName();
		if (this.plugin.getRuleFormHelper().getTgtMainType() == null) {
			return;
		}
		String targetEntityNumber = this.plugin.getRuleFormHelper().getTgtMainType().getName();

		GetRuleHelper helper = new GetRuleHelper(getView(), this.plugin, this.extControlDomain);
		ConvertRuleElement rule = new ConvertRuleElement();
		helper.getBillTypeMapPolicy(rule);
		String billTypeMapPolicy = SerializationUtils.toJsonString(rule.getBillTypeMapPolicy());

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_billtypemaptest");
		showParameter.getCustomParams().put("billtypemappolicy", billTypeMapPolicy);
		showParameter.getCustomParams().put("sourceentitynumber", sourceEntityNumber);
		showParameter.getCustomParams().put("targetentitynumber", targetEntityNumber);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		getView().showForm(showParameter);
	}
}

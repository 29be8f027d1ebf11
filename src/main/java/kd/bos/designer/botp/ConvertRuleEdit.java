/*
 * Edits the conversion rules that exist between one source bill and one target bill.
 * afterCreateNewData loads every rule for the pair into a RuleTreeNode tree, caches it through
 * RuleCacheHelper and shows it in the tv_rules tree view; SetRuleHelper writes the chosen rule
 * into the form fields. Before most toolbar actions and every switch of tree node, doModify reads
 * the form back into the current tree node, so edits are kept only in the cached tree. doSaveAll
 * then sorts the tree nodes into added, changed and deleted rules, checks the enabled ones, writes
 * them to the database and to the operation and metadata logs, and rebuilds the tree from what was
 * stored. The fields rootRuleNode, currRuleNode and ruleMetadata are lazy caches that the handlers
 * reset or reassign when the shown rule changes, and the three extension-control domains are
 * called around toolbar, tree and tab events.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.designer.botp.common.RuleFormConst;
import kd.bos.designer.botp.common.RuleFormHelper;
import kd.bos.designer.botp.extcontrol.common.ExtControlConstant;
import kd.bos.designer.botp.extcontrol.domain.ExtControlCarryDomain;
import kd.bos.designer.botp.extcontrol.domain.ExtControlEditDomain;
import kd.bos.designer.botp.extcontrol.domain.ExtControlLockDomain;
import kd.bos.designer.botp.extcontrol.helper.CarryParamDataHelper;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.CheckPoint;
import kd.bos.entity.botp.CheckResult;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.GroupByMode;
import kd.bos.entity.botp.LinkRecordType;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.plugin.ConvertRuleSetPlugInProxy;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleTemplate;
import kd.bos.metadata.botp.ConvertRuleVer;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.botp.common.RuleIsvHelper;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataLogService;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

public class ConvertRuleEdit extends AbstractFormPlugin implements TabSelectListener, TreeNodeClickListener, HyperLinkClickListener, RuleFormConst {

	private static Log log = LogFactory.getLog(ConvertRuleEdit.class);
	/**
	 * Filled from RuleCacheHelper on the first call to getRootRuleNode and not refreshed after
	 * that; doModify, doDelete and doSaveAll read RuleCacheHelper directly to get the latest tree.
	 */
	private RuleTreeNode rootRuleNode;
	/**
	 * Node of the rule whose id is in field fid. Null means getCurrRuleNode will search the tree
	 * again, which is why treeNodeClick clears it before rebinding.
	 */
	private RuleTreeNode currRuleNode;
	/**
	 * Metadata bound to the form by setRule and setFocusRule through getCacheRuleMetadata;
	 * handlers assign it directly before calling setRule so that no second lookup is needed.
	 */
	private ConvertRuleMetadata ruleMetadata;

	/**
	 * Created on first use by its getter and bound to this view, this plugin and the lock domain.
	 */
	private GetRuleHelper getRuleHelper;

	private SetRuleHelper setRuleHelper;

	private LockRuleHelper lockRuleHelper;

	private FieldEventHandler eventHandler;

	/**
	 * Built once per plugin instance by getRuleSetPlugInProxy, so a later change of source or
	 * target entity number is not reflected in it.
	 */
	private ConvertRuleSetPlugInProxy ruleSetPlugInProxy;
	/**
	 * Holds the stored state of each changed rule, keyed by rule id and loaded just before
	 * doSaveAll overwrites it; writeMetadataLog uses these snapshots to write an initial log
	 * entry.
	 */
	private Map<String, ConvertRuleMetadata> beforeModifyRuleMap = new HashMap<>(16);
	private RuleFormHelper ruleFormHelper = new RuleFormHelper(this);
	private final static String BOS_DESIGNER_PLUGIN = "bos-botp-formplugin";
	private final static String CONVERT_RULE_EDIT_58 = "ConvertRuleEdit_58";
	/**
	 * Form id of the write-back rule list and the two custom parameter keys that filter it, used
	 * by openWriteBackList.
	 */
	private static final String BOTP_WRITEBACKRULE = "botp_writebackrule";
	private static final String TARGETENTITYNUMBER_ID = "targetentitynumber.id";
	private static final String SOURCEENTITYNUMBER_ID = "sourceentitynumber.id";
	/**
	 * Page cache key that treeNodeClick sets to "true" while setRule and setFocusRule rebind the
	 * next rule and to "false" once that is done.
	 */
	private static final String SWITCH_TREE_NODE = "switchTreeNode";

	private FunctionHelper functionHelper;

	/**
	 * Looks up the current rule from the cached tree on every call instead of using the outer lazy
	 * fields, so the suppliers handed to the domains report the rule shown in fid at the moment
	 * they are called.
	 */
	class FunctionHelper {
		private AbstractFormPlugin plugin;

		public FunctionHelper(AbstractFormPlugin plugin) {
			this.plugin = plugin;
		}

		/**
		 * Returns "" when fid is blank, when the id is not found in the cached tree, or when
		 * deserializing gives null, and logs an error in the last two cases. The node is
		 * deserialized against the outer plugin's root node field.
		 */
		private String getRuleIsv() {
			RuleTreeNode currentRuleNode = null;
			String ruleId = (String) plugin.getView().getModel().getValue("fid");
			if (StringUtils.isNotBlank(ruleId)) {
				RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(plugin);
				currentRuleNode = rootRuleNode.searchRule(ruleId);
			}
			if (currentRuleNode == null) {
				log.error("ConvertRuleEdit#getRuleIsv error, not find metadata from current node.");
				return "";
			}
			ConvertRuleMetadata ruleMetadata = currentRuleNode.deserialize(getRootRuleNode());
			if (ruleMetadata == null) {
				log.error("ConvertRuleEdit#getRuleIsv error, not find metadata from current node.");
				return "";
			}
			return ruleMetadata.getIsv();
		}

		/**
		 * A rule counts as a root here when it has no parent id. If the node cannot be found, the
		 * method logs an error and returns false.
		 */
		private boolean isRootNode() {
			RuleTreeNode currentRuleNode = null;
			String ruleId = (String) plugin.getView().getModel().getValue("fid");
			if (StringUtils.isNotBlank(ruleId)) {
				RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(plugin);
				currentRuleNode = rootRuleNode.searchRule(ruleId);
			}
			if (currentRuleNode == null) {
				log.error("ConvertRuleEdit#isRootNode error, not find current node.");
				return false;
			}
			// commons-lang3 isBlank treats a null, empty or whitespace-only parent id as blank, so
			// each of these marks a top-level rule.
			return org.apache.commons.lang3.StringUtils.isBlank(currentRuleNode.getParentId());
		}
	}

	private ExtControlLockDomain extControlLockDomain;

	private ExtControlEditDomain extControlEditDomain;

	private ExtControlCarryDomain extControlCarryDomain;

	private CarryParamDataHelper carryParamDataHelper = new CarryParamDataHelper();

	/**
	 * Each domain gets suppliers rather than values, so the ISV, root state and entity numbers are
	 * read when a domain asks for them, not when the plugin is constructed.
	 */
	public ConvertRuleEdit() {
		functionHelper = new FunctionHelper(this);
		extControlEditDomain = new ExtControlEditDomain(
				() -> functionHelper.getRuleIsv(),
				() -> functionHelper.isRootNode()
		);
		extControlLockDomain = new ExtControlLockDomain(
				() -> functionHelper.getRuleIsv(),
				() -> functionHelper.isRootNode()
		);
		extControlCarryDomain = new ExtControlCarryDomain(
				() -> ruleFormHelper.getSourceEntityNumber(),
				() -> ruleFormHelper.getTargetEntityNumber()
		);
	}

	public RuleFormHelper getRuleFormHelper() {
		return ruleFormHelper;
	}
	/**
	 * The field is set only while it is null, so a tree stored later through
	 * RuleCacheHelper.putRootRuleNode does not reach callers of this method.
	 */
	private RuleTreeNode getRootRuleNode() {
		if (rootRuleNode == null) {
			rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		}
		return rootRuleNode;
	}

	/**
	 * Returns null when fid is blank or not in the tree. The null is not cached, so the next call
	 * searches again.
	 */
	private RuleTreeNode getCurrRuleNode() {
		if (currRuleNode == null) {
			String ruleId = (String) getModel().getValue("fid");
			if (StringUtils.isNotBlank(ruleId)) {
				RuleTreeNode rootRuleNode = getRootRuleNode();
				currRuleNode = rootRuleNode.searchRule(ruleId);
			}
		}
		return currRuleNode;
	}

	/**
	 * With no current node an empty ConvertRuleMetadata is cached, giving setRule something to
	 * bind; it stays cached until a handler assigns ruleMetadata again.
	 */
	private ConvertRuleMetadata getCacheRuleMetadata() {
		if (ruleMetadata == null) {
			RuleTreeNode currRuleNode = getCurrRuleNode();
			if (currRuleNode == null) {
				ruleMetadata = new ConvertRuleMetadata();
			} else {
				ruleMetadata = currRuleNode
					.deserialize(getRootRuleNode());
			}
		}
		return ruleMetadata;
	}

	private GetRuleHelper getGetRuleHelper() {
		if (getRuleHelper == null) {
			getRuleHelper = new GetRuleHelper(getView(), this, extControlLockDomain);
		}
		return getRuleHelper;
	}

	private SetRuleHelper getSetRuleHelper() {
		if (setRuleHelper == null) {
			setRuleHelper = new SetRuleHelper(getView(), this, extControlLockDomain,extControlEditDomain);
		}
		return setRuleHelper;
	}
	private LockRuleHelper getLockRuleHelper() {
		if (lockRuleHelper == null) {
			lockRuleHelper = new LockRuleHelper(getView(), this);
		}
		return lockRuleHelper;
	}

	private FieldEventHandler getEventHandler() {
		if (eventHandler == null) {
			eventHandler = new FieldEventHandler(getView(), this, extControlLockDomain,extControlEditDomain);
		}
		return eventHandler;
	}

	/**
	 * Collects the rule-set plugins of the source link set first and the target link set after it,
	 * so source plugins come first in the proxy. A blank entity number leaves that side's
	 * BillEntityType null in the context. The result is cached on the first call.
	 */
	public ConvertRuleSetPlugInProxy getRuleSetPlugInProxy() {
		if (ruleSetPlugInProxy != null) {
			return ruleSetPlugInProxy;
		}
		BillEntityType srcMainType = null;
		BillEntityType tgtMainType = null;
		List<CRPlugin> plugins = new ArrayList<>();
		String srcEntityNumber = ruleFormHelper.getSourceEntityNumber();
		if (StringUtils.isNotBlank(srcEntityNumber)) {
			srcMainType = (BillEntityType) EntityMetadataCache.getDataEntityType(srcEntityNumber);// 要求业务对象，表单模型。
			LinkSetElement srcLinkSet = ConvertMetaServiceHelper.loadLinkSet(srcEntityNumber);
			if (srcLinkSet != null && srcLinkSet.getConvRulePlugIns() != null) {
				plugins.addAll(srcLinkSet.getConvRulePlugIns());
			}
		}
		String tgtEntityNumber = ruleFormHelper.getTargetEntityNumber();
		if (StringUtils.isNotBlank(tgtEntityNumber)) {
			tgtMainType = (BillEntityType) EntityMetadataCache.getDataEntityType(tgtEntityNumber);// 要求业务对象，表单模型。
			LinkSetElement tgtLinkSet = ConvertMetaServiceHelper.loadLinkSet(tgtEntityNumber);
			if (tgtLinkSet != null && tgtLinkSet.getConvRulePlugIns() != null) {
				plugins.addAll(tgtLinkSet.getConvRulePlugIns());
			}
		}
		ruleSetPlugInProxy = new ConvertRuleSetPlugInProxy(plugins);
		ruleSetPlugInProxy.setContext(srcMainType, tgtMainType);
		return ruleSetPlugInProxy;
	}

	/**
	 * Registers the toolbar, field-click, hyperlink, tree-node, extension-close button and
	 * design-tab listeners; without these registrations the matching handlers below are never
	 * called.
	 */
	@Override
	public void initialize() {
		super.initialize();
		addItemClickListeners("tbar_main", "tbar_treeview", "tbar_billtypemap", "tbar_fieldmap", "tbar_bizrule", "advcontoolbarap", "tbar_plugin");
		FieldEventHandler fieldEventHandler = getEventHandler();
		fieldEventHandler.addClickListeners();
		fieldEventHandler.addHyperLinkClickListener();
		TreeView tView = (TreeView) this.getView().getControl("tv_rules");
		tView.addTreeNodeClickListener(this);

		this.addClickListeners(ExtControlConstant.BUTTON_DOWN_EXTCLOSE, ExtControlConstant.BUTTON_UP_EXTCLOSE);
		Tab tab = (Tab) this.getView().getControl("tbctrl_design");
		tab.addTabSelectListener(this);
	}

	/**
	 * Loads the rules for the pair, records the default rule id, builds and caches the tree, fills
	 * the tree view and binds a first rule to the form.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		// Help texts are set before any rule is bound.
		SetRuleHelper.setHelpText(getView());

		String sourceBill = ruleFormHelper.getSourceEntityNumber();
		String targetBill = ruleFormHelper.getTargetEntityNumber();
		this.getModel().setValue("fsourcebill", sourceBill);
		this.getModel().setValue("ftargetbill", targetBill);
		// autoCreateNew=true makes loadMetas add one blank default rule when none is stored, so
		// the list is never empty here.
		List<ConvertRuleMetadata> ruleMetadatas = loadMetas(sourceBill, targetBill, true);
		// Records the first rule marked default whose dev type is not "2"; break ignores any later
		// rule that is also marked default.
		for (ConvertRuleMetadata ruleMetadata : ruleMetadatas) {
			// 扩展规则不能被设为默认规则
			if (ruleMetadata.getRuleElement().isDefRule() && !ruleMetadata.getDevType().equals("2")) {
				RuleCacheHelper.putDefRuleId(this, ruleMetadata.getRuleElement().getId());
				break;
			}
		}
		// The root returned by buildTreeNodes is not added itself; each of its children is added
		// to the view as a top-level node.
		RuleTreeNode rootRuleNode = RuleTreeNode.BuildRuleTree(ruleMetadatas);
		RuleCacheHelper.putRootRuleNode(this, rootRuleNode);
		TreeNode rootNode = rootRuleNode.buildTreeNodes();
		TreeView tView = (TreeView) this.getView().getControl("tv_rules");
		for (TreeNode childNode : rootNode.getChildren()) {
			tView.addNode(childNode);
		}
		// Fills the entry and base-enable combos only when both entity numbers are known.
		setCtrlPropsValue();
		// The ruleId custom parameter picks the first rule shown; when it is missing, blank or not
		// found, the first child in the root's children map is shown instead.
		RuleTreeNode firstRuleNode = null;
		Object ruleId = this.getView().getFormShowParameter().getCustomParam("ruleId");
		if (ruleId != null && StringUtils.isNotBlank(ruleId.toString())) {
			firstRuleNode = rootRuleNode.searchRule(ruleId.toString());
			if (firstRuleNode == null) {
				firstRuleNode = rootRuleNode.getChildren().entrySet().iterator().next().getValue();
			}
		} else {
			firstRuleNode = rootRuleNode.getChildren().entrySet().iterator().next().getValue();
		}
		// Assigning currRuleNode and ruleMetadata directly lets setRule bind this rule through
		// getCacheRuleMetadata without another search.
		ConvertRuleMetadata ruleMetadata = firstRuleNode.deserialize(rootRuleNode);
		currRuleNode = firstRuleNode;
		this.ruleMetadata = ruleMetadata;
		setRule();
	}

	/**
	 * After binding, the focused rule's lock state, the field visibility and the filter panel are
	 * set, then the extension-control buttons are shown or hidden.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		setFocusRule();
		setControlVisible();
		setFilterAp();
		// Exactly one of the two plugin-add buttons stays visible, depending on
		// Plugin.enableKingScript for the rule model.
		if (Plugin.enableKingScript("ConvertRuleModel")) {
			getView().setVisible(Boolean.TRUE, "btnaddtsplug");
			getView().setVisible(Boolean.FALSE, "btnaddjsplug");
		} else {
			getView().setVisible(Boolean.FALSE, "btnaddtsplug");
			getView().setVisible(Boolean.TRUE, "btnaddjsplug");
		}

		extControlEditDomain.visitExtControlButton(getView());
		extControlCarryDomain.visitExtControlButton(getView());
		extControlLockDomain.afterTreeNodeChange(this);
	}

	/**
	 * The field handler sees the click first; the edit domain then gets the same control key.
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		getEventHandler().Click(source.getKey());
		extControlEditDomain.clickExtControlButton(this, source.getKey());
	}

	/**
	 * The lock domain may cancel the toolbar click here and show a tip, in which case itemClick is
	 * not reached.
	 */
	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		extControlLockDomain.stopAndTipsButton(evt, getView());
	}

	/**
	 * Each toolbar action runs between the lock domain's beforeTreeNodeChange and
	 * afterTreeNodeChange for the same item key.
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String barItemKey = evt.getItemKey();
		extControlLockDomain.beforeTreeNodeChange(this, barItemKey);
		// doModify first writes the visible form into the tree node, so unsaved edits of the shown
		// rule are part of the save.
		if (barItemKey.equalsIgnoreCase("btnsave")) {
			doModify();
			doSaveAll();
		}
		// 反写相关
		else if (barItemKey.equalsIgnoreCase("btnwriteback")) {
			openWriteBackList();
		} else if (barItemKey.equalsIgnoreCase("btnnewrule")) {
			// Current edits are stored in the tree before the form is rebound to the new rule.
			doModify();
			doNewOrCarry();
		} else if (barItemKey.equalsIgnoreCase("tbncopy")) { //复制
			// Copy, extend, inherit and XML view run only when doModify returns metadata, which
			// requires fid to be set and found in the tree.
			ConvertRuleMetadata currRuleMeta = doModify();
			if (currRuleMeta != null) {
				doCopy(currRuleMeta);
			}
		} else if (barItemKey.equalsIgnoreCase("btnext")) {  //扩展
			ConvertRuleMetadata currRuleMeta = doModify();
			if (currRuleMeta != null) {
				doExt(currRuleMeta);
			}
		} else if (barItemKey.equalsIgnoreCase("btninherit")) {  //继承
			ConvertRuleMetadata currRuleMeta = doModify();
			if (currRuleMeta != null) {
				doInherit(currRuleMeta);
			}
		} else if (barItemKey.equalsIgnoreCase("btndelete")) {  //删除
			doDelete();
		} else if (barItemKey.equalsIgnoreCase("btnxml")) {  //修改xml
			ConvertRuleMetadata currRuleMeta = doModify();
			if (currRuleMeta != null) {
				doShowXML();
			}
		} else if (barItemKey.equalsIgnoreCase("btnautomatchfield")) {  //自动匹配
			// Auto-matching works on the form fields directly and does not call doModify first.
			getSetRuleHelper().autoMatchFields();
		} else if (barItemKey.equalsIgnoreCase("btn_control_create_rule")) {  //创建新的控制规则
			// The control-settings form is opened without a close callback, so nothing it returns
			// is handled here.
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.setFormId("botp_control_settings");
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			formShowParameter.setCustomParam("fsourcebill", ruleFormHelper.getSourceEntityNumber());
			formShowParameter.setCustomParam("ftargetbill", ruleFormHelper.getTargetEntityNumber());
			getView().showForm(formShowParameter);
		} else {
			// Any other toolbar key goes to the field handler.
			getEventHandler().itemClick(evt);
		}
		extControlLockDomain.afterTreeNodeChange(this, barItemKey);
	}

	/**
	 * Switches the form to the clicked rule. A blank node id is treated as "0", and both "0" and
	 * the rule already shown are ignored.
	 */
	@Override
	public void treeNodeClick(TreeNodeEvent e) {
		String currRuleId = (String) getModel().getValue("fid");
		String nextRuleId = (String) e.getNodeId();
		if (StringUtils.isBlank(nextRuleId)) {
			nextRuleId = "0";
		}
		if (nextRuleId.equals("0") || nextRuleId.equals(currRuleId)) {
			return;
		}
		extControlLockDomain.beforeTreeNodeChange(this);
		// The outgoing rule's edits are stored first; if doModify returns null, the form stays on
		// the current rule.
		ConvertRuleMetadata currRuleMeta = doModify();
		if (currRuleMeta != null) {
			// currRuleNode is cleared so that the next getCurrRuleNode call searches again by fid.
			ruleMetadata = RuleCacheHelper.getRule(this, nextRuleId);
			currRuleNode = null;
			getPageCache().put(SWITCH_TREE_NODE, "true");
			setRule();
			setFocusRule();
			Tab tab = (Tab) this.getView().getControl("tbctrl_design");
			// The current tab is written to both tab-select cache keys, so the before and after
			// values match after a switch.
			getView().getPageCache().put(ExtControlConstant.PAGECACHEKEY_TAB_SELECT, tab.getCurrentTab());
			getView().getPageCache().put(ExtControlConstant.PAGECACHEKEY_TAB_SELECT_BEFORE, tab.getCurrentTab());
		}
		// Reset and afterTreeNodeChange run whether or not the switch took place.
		getPageCache().put(SWITCH_TREE_NODE, "false");
		extControlLockDomain.afterTreeNodeChange(this);
	}

	@Override
	public void treeNodeDoubleClick(TreeNodeEvent e) {

	}

	/**
	 * On the filter tab the edit domain is told "adv_filter" instead of the tab key when advanced
	 * conditions are on.
	 */
	@Override
	public void tabSelected(TabSelectEvent evt) {
		if ("tbpage_filter".equals(evt.getTabKey())) {
			boolean isEnable = (boolean) getView().getModel().getValue("advanced_conditions");
			if (isEnable) {
				extControlEditDomain.changeTabSelected(this, "adv_filter");
			} else {
				extControlEditDomain.changeTabSelected(this, evt.getTabKey());
			}
		} else {
			extControlEditDomain.changeTabSelected(this, evt.getTabKey());
		}
	}

	/**
	 * When the lock domain stops the hyperlink and shows its tip, the field handler is not called.
	 */
	@Override
	public void hyperLinkClick(HyperLinkClickEvent e) {
		if (extControlLockDomain.stopAndTipsHyperLink(e, getView())) {
			return;
		}
		getEventHandler().hyperLinkClick(e);
	}

	/**
	 * The XML editor's action id is matched ignoring case; "selectRule" is matched exactly. Any
	 * other action id goes to the field handler.
	 */
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		if (closedCallBackEvent.getActionId().equalsIgnoreCase("botp_convertrulexml")) {
			doReceiveXML(closedCallBackEvent);
		} else if (closedCallBackEvent.getActionId().equals("selectRule")) {
			// The rule picker returns a map whose "node" entry is the id of the chosen rule; a
			// null map or a blank id does nothing.
			Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
			if (returnData != null) {
				String node = (String) returnData.get("node");
				if (org.apache.commons.lang3.StringUtils.isNotBlank(node)) {
					// The chosen rule is read from the cache and used as the carry source for a
					// new rule.
					ConvertRuleMetadata rule = RuleCacheHelper.getRule(this, node);
					extControlLockDomain.beforeTreeNodeChange(this);
					doCarry(rule);
					extControlLockDomain.afterTreeNodeChange(this);
				}
			}
		} else {
			getEventHandler().closedCallBack(closedCallBackEvent.getActionId(), closedCallBackEvent.getReturnData());
		}

	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		getEventHandler().propertyChanged(e);
	}

	/**
	 * 处理单据、分录、子分录分组数据删除的确认结果
	 *
	 * @param messageBoxClosedEvent 事件
	 */
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		// For each of the three grouping levels, Yes deletes that level's grouping entries, and
		// any other answer sets its combo back to GroupByField.
		super.confirmCallBack(messageBoxClosedEvent);
		if (StringUtils.equalsIgnoreCase("g_billdel", messageBoxClosedEvent.getCallBackId())) {
			if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
				getModel().deleteEntryData("g_billentry");
			} else {
				getModel().setValue("g_billcombo", GroupByMode.GroupByField.getValue());
			}
		} else if (StringUtils.equalsIgnoreCase("g_entrydel", messageBoxClosedEvent.getCallBackId())) {
			if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
				getModel().deleteEntryData("g_entry");
			} else {
				getModel().setValue("g_entrycombo", GroupByMode.GroupByField.getValue());
			}
		} else if (StringUtils.equalsIgnoreCase("g_subentrydel", messageBoxClosedEvent.getCallBackId())) {
			if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
				getModel().deleteEntryData("g_subentry");
			} else {
				getModel().setValue("g_subentrycombo", GroupByMode.GroupByField.getValue());
			}
		}
	}

	/**
	 * With creation allowed, carrying (when also enabled) takes priority over a blank new rule;
	 * with creation not allowed, only a tip is shown.
	 */
	private void doNewOrCarry() {
		if (this.extControlCarryDomain.enableNew()) {
			if (this.extControlCarryDomain.enableCarry()) {
				doCarry();
			} else {
				doNew();
			}
		} else {
			// 默认除了新建操作与携带操作，其他操作都是不受影响的。
			getView().showTipNotification(ResManager.loadKDString("当前转换路线已出厂控制，不允许新建转换规则。", "ConvertRuleEdit_202", BOS_DESIGNER_PLUGIN));
		}
	}

	/**
	 * Creates an empty rule for the pair, adds it to the cached tree and the view, and binds it to
	 * the form.
	 */
	private void doNew() {
		String authId = "47156aff000000ac";
		// The same right id is checked by doCarry and doInherit.
		if (!ConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), authId)) {
			getView().showTipNotification(getMultiLNoOperationPermission());
			return;
		}
		String sourceBill = ruleFormHelper.getSourceEntityNumber();
		String targetBill = ruleFormHelper.getTargetEntityNumber();
		ConvertRuleMetadata newRuleMeta = createBlankRule(sourceBill, targetBill);
		ruleMetadata = newRuleMeta;
		RuleTreeNode ruleTreeNode = RuleCacheHelper.addRule(this, newRuleMeta);
		currRuleNode = ruleTreeNode;
		// Binding runs between beginInit and endInit, and updateView then refreshes the whole
		// form.
		getModel().beginInit();
		setRule();
		getModel().endInit();
		getView().updateView();
		TreeNode treeNode = ruleTreeNode.buildTreeNode();
		TreeView tView = (TreeView) this.getView().getControl("tv_rules");
		tView.addNode(treeNode);
		setFocusRule();
	}


	/**
	 * Offers only top-level rules (direct children of the root) that are not deleted, as an
	 * id-to-name JSON map; the choice returns to closedCallBack under "selectRule".
	 */
	private void doCarry() {

		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("botp_extclose_takenew_pop");
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		RuleTreeNode rootRuleNode = getRootRuleNode();
		Map<String, String> ruleNodes = rootRuleNode
				.getChildren()
				.values()
				.stream()
				.filter(x -> !x.isDeleted())
				.collect(Collectors.toMap(RuleTreeNode::getId, RuleTreeNode::getName));
		formShowParameter.setCustomParam("nodes", SerializationUtils.toJsonString(ruleNodes));
		formShowParameter.setCaption(ResManager.loadKDString("选择新增携带规则", "ConvertRuleEdit_201", BOS_DESIGNER_PLUGIN));
		formShowParameter.setCloseCallBack(new CloseCallBack(this, "selectRule"));
		this.getView().showForm(formShowParameter);

	}

	/**
	 * Works like doNew, but carryRule first fills the blank rule from the chosen rule, so the new
	 * node is built from the carried content.
	 */
	private void doCarry(ConvertRuleMetadata currRuleMeta) {
		String authId = "47156aff000000ac";
		if (!ConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), authId)) {
			getView().showTipNotification(getMultiLNoOperationPermission());
			return;
		}
		String sourceBill = ruleFormHelper.getSourceEntityNumber();
		String targetBill = ruleFormHelper.getTargetEntityNumber();
		ConvertRuleMetadata newRuleMeta = createBlankRule(sourceBill, targetBill);
		ruleMetadata = newRuleMeta;

		// 携带新增
		extControlCarryDomain.carryRule(newRuleMeta,currRuleMeta);

		RuleTreeNode ruleTreeNode = RuleCacheHelper.addRule(this, newRuleMeta);
		currRuleNode = ruleTreeNode;
		getModel().beginInit();
		setRule();
		getModel().endInit();
		getView().updateView();
		TreeNode treeNode = ruleTreeNode.buildTreeNode();
		TreeView tView = (TreeView) this.getView().getControl("tv_rules");
		tView.addNode(treeNode);
		setFocusRule();
	}

	/**
	 * Turns the metadata returned by doModify into a new base rule in place: new id, cleared
	 * master, parent and inherit path, dev type "0", disabled, and a new creation date.
	 */
	private void doCopy(ConvertRuleMetadata currRuleMeta) {
		String authId = "4730fc9f000020ae"; // 复制
		if (!ConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), authId)) {
			getView().showTipNotification(getMultiLNoOperationPermission());
			return;
		}
		currRuleMeta.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));

		// Only the zh_CN name gets the localized copy suffix; for example "Rule A" becomes "Rule
		// A" followed by that suffix, and other languages keep the old name.
		currRuleMeta.getName().setLocaleValue_zh_CN(String.format(ResManager.loadKDString("%s_复制", "ConvertRuleEdit_72", BOS_DESIGNER_PLUGIN), currRuleMeta.getName().getLocaleValue_zh_CN()));
		currRuleMeta.setMasterId("");
		currRuleMeta.setParentId("");
		currRuleMeta.setInheritPath("");
		currRuleMeta.setDevType("0");// 标识为基础
		currRuleMeta.getRuleElement().setEnabled(false);// 默认不启用，非预置时忽略即可。
		currRuleMeta.setCreateDate(TimeServiceHelper.now());
		RuleTreeNode ruleTreeNode = RuleCacheHelper.addRule(this, currRuleMeta);
		currRuleNode = ruleTreeNode;
		ruleMetadata = currRuleMeta;
		// Only fid, name and enabled are rewritten; the other fields already show the copied
		// content.
		getModel().setValue("fid", currRuleMeta.getId());
		getModel().setValue("fmulilangname", currRuleMeta.getName());
		getModel().setValue("fenabled", currRuleMeta.getRuleElement().isEnabled());
		TreeNode treeNode = ruleTreeNode.buildTreeNode();
		TreeView tView = (TreeView) this.getView().getControl("tv_rules");
		tView.addNode(treeNode);
		setFocusRule();
	}

	/**
	 * Makes a new rule with dev type "1" that inherits from the current rule, or from that rule's
	 * master when a master id is set.
	 */
	private void doInherit(ConvertRuleMetadata currRuleMeta) {
		String authId = "47156aff000000ac";
		if (!ConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), authId)) {
			getView().showTipNotification(getMultiLNoOperationPermission());
			return;
		}
		String parentId = currRuleMeta.getId();
		ConvertRuleMetadata parentRuleMeta = currRuleMeta;
		if (StringUtils.isNotBlank(currRuleMeta.getMasterId())) {
			parentId = currRuleMeta.getMasterId();
			// For a rule with a master, the master itself is read from the cache and becomes the
			// parent; when it is not there, a tip is shown and nothing changes.
			parentRuleMeta = RuleCacheHelper.getRule(this, parentId);
		}
		if (parentRuleMeta == null) {
			getView().showTipNotification(ResManager.loadKDString("未找到原生规则。", "ConvertRuleEdit_73", BOS_DESIGNER_PLUGIN));
			return;
		}
		currRuleMeta.setParentId(parentId);
		currRuleMeta.setMasterId("");
		// The inherit path is read from the parent before this rule's path is set. For example, a
		// parent path "100" with parent id "200" gives "100,200", and a blank parent path gives
		// "200".
		String inheritPath = parentRuleMeta.getInheritPath();
		if (StringUtils.isBlank(inheritPath)) {
			inheritPath = parentId;
		} else {
			inheritPath += "," + parentId;
		}
		currRuleMeta.setInheritPath(inheritPath);
		currRuleMeta.setDevType("1");// 仅对当前节点有效，子节点的扩展、继承还需要在这一节点基础上进行。
		currRuleMeta.getRuleElement().setDefRule(false);// 继承规则不能作为默认规则。因为默认自动规则是原生的，不是继承的。
		currRuleMeta.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
		currRuleMeta.getName().setLocaleValue_zh_CN(String.format(ResManager.loadKDString("%s_继承", "ConvertRuleEdit_78", BOS_DESIGNER_PLUGIN), currRuleMeta.getName().getLocaleValue_zh_CN()));
		currRuleMeta.getRuleElement().setEnabled(false);
		currRuleMeta.setCreateDate(TimeServiceHelper.now());
		RuleTreeNode ruleTreeNode = RuleCacheHelper.addRule(this, currRuleMeta);
		currRuleNode = ruleTreeNode;
		ruleMetadata = currRuleMeta;
		getModel().setValue("fid", currRuleMeta.getId());
		getModel().setValue("fmulilangname", currRuleMeta.getName());
		getModel().setValue("fenabled", currRuleMeta.getRuleElement().isEnabled());
		TreeNode treeNode = ruleTreeNode.buildTreeNode();
		TreeView tView = (TreeView) this.getView().getControl("tv_rules");
		tView.addNode(treeNode);
		setFocusRule();
	}

	/**
	 * Makes a dev-type "2" extension of the current rule. A rule may have at most one extension
	 * that is not deleted, counted among its direct children.
	 */
	private void doExt(ConvertRuleMetadata currRuleMeta) {
		String authId = "4715a0df000000ac";
		if (!ConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), authId)) {
			getView().showTipNotification(getMultiLNoOperationPermission());
			return;
		}
		RuleTreeNode currRuleNode = getCurrRuleNode();
		int extCount = 0;
		for (RuleTreeNode childNode : currRuleNode.getChildren().values()) {
			if (!childNode.isDeleted() && "2".equals(childNode.getDevType())) {
				extCount++;
			}
		}
		if (extCount > 0) {
			getView().showTipNotification(ResManager.loadKDString("您所选的规则，已经存在了扩展，不允许扩展多次。", "ConvertRuleEdit_66", BOS_DESIGNER_PLUGIN));
			return;
		}
		currRuleMeta.setParentId(currRuleMeta.getId());
		// An existing master id is kept, so an extension of an extension still points to the first
		// master; otherwise the current rule becomes the master.
		if (StringUtils.isBlank(currRuleMeta.getMasterId())) {
			currRuleMeta.setMasterId(currRuleMeta.getId());
		}
		// The path grows by the current id; for example, path "100" on rule "300" becomes
		// "100,300".
		String inheritPath = currRuleMeta.getInheritPath();
		if (StringUtils.isBlank(inheritPath)) {
			inheritPath = currRuleMeta.getId();
		} else {
			inheritPath += "," + currRuleMeta.getId();
		}
		currRuleMeta.setInheritPath(inheritPath);
		currRuleMeta.setDevType("2");
		currRuleMeta.getRuleElement().setDefRule(false);// 扩展规则不能作为默认规则。因为默认自动规则是原生的，不是扩展的。
		currRuleMeta.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
		currRuleMeta.getName().setLocaleValue_zh_CN(String.format(ResManager.loadKDString("%s_扩展", "ConvertRuleEdit_79", BOS_DESIGNER_PLUGIN), currRuleMeta.getName().getLocaleValue_zh_CN()));
		// Unlike copy and inherit, the enabled flag is left as it was.
		currRuleMeta.setCreateDate(TimeServiceHelper.now());
		RuleTreeNode ruleTreeNode = RuleCacheHelper.addRule(this, currRuleMeta);
		this.currRuleNode = ruleTreeNode;
		ruleMetadata = currRuleMeta;
		getModel().setValue("fid", currRuleMeta.getId());
		getModel().setValue("fmulilangname", currRuleMeta.getName());
		// The form's default box is cleared to match setDefRule(false), so a later doModify does
		// not mark this rule as default.
		getModel().setValue("fdefault", false);
		TreeNode treeNode = ruleTreeNode.buildTreeNode();
		TreeView tView = (TreeView) this.getView().getControl("tv_rules");
		tView.addNode(treeNode);
		setFocusRule();
	}

	/**
	 * Writes the form into the current tree node and returns the resulting metadata, or null when
	 * fid is blank or not in the cached tree.
	 */
	private ConvertRuleMetadata doModify() {
		String currRuleId = (String) getModel().getValue("fid");
		if (StringUtils.isBlank(currRuleId)) {
			return null;
		}
		RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		RuleTreeNode currRuleNode = rootRuleNode.searchRule(currRuleId);
		if (currRuleNode == null) {
			return null;
		}
		ConvertRuleMetadata ruleMetadata = currRuleNode.deserialize(rootRuleNode);
		// 默认
		boolean newDefFlag = (boolean) getModel().getValue("fdefault");
		boolean oldDefFlag = isDefRule(ruleMetadata);
		// Checking default stores the master id when there is one; for example, extension 300 with
		// master 100 stores "100", so isDefRule then counts both 100 and 300 as default.
		if (newDefFlag) {
			String defRuleId = ruleMetadata.getId();
			if (StringUtils.isNotBlank(ruleMetadata.getMasterId())) {// 如果有预置的原型ID，则优先使用预置的原型ID，解决界面操作的问题。
				defRuleId = ruleMetadata.getMasterId();
			}
			RuleCacheHelper.putDefRuleId(this, defRuleId);
		} else if (oldDefFlag) {// 如果有默认标记时。
			RuleCacheHelper.putDefRuleId(this, "");
		}

		// 启用标记
		currRuleNode.setEnabled((boolean) getModel().getValue("fenabled"));
		currRuleNode.setChanged(true);// 判断规则是否变化时，不用管状态时什么，一律设置为true
		// For a rule that cannot be modified, only the enabled and changed flags are updated; form
		// edits are not written into the design JSON.
		if (!currRuleNode.isCanModify()) {//保存时状态有可能不对，为防止因状态问题，导致更新到错误节点。
			// 结构变化后，重新存放到缓存中
			RuleCacheHelper.putRootRuleNode(this, rootRuleNode);
		} else {// 前台操作的结果，先更新用界面中的数据构建一个Meta，然后构建出一个Node节点，然后把当前Node的DesignJson和Name设置出去。
			// The form is read into the rule, then buildRuleNode creates a scratch node against
			// the parent rule and the current user's ISV. Its design JSON and locale data are
			// copied onto the existing node, which keeps its other flags such as new and deleted.
			ruleMetadata = getRule(ruleMetadata);
			currRuleNode.setName(ruleMetadata.getName().toString());// 更新规则名称
			String currentIsv = RuleIsvHelper.getUserIsv();
			ConvertRuleMetadata parentRuleMeta = RuleCacheHelper.getRule(this, ruleMetadata.getParentId());
			RuleTreeNode newNode = RuleTreeNode.buildRuleNode(parentRuleMeta, ruleMetadata, currentIsv);
			currRuleNode.setDesignJson(newNode.getDesignJson());
			currRuleNode.setLocaleIds(newNode.getLocaleIds());
			currRuleNode.setLocaleItems(newNode.getLocaleItems());
			// 结构变化后，重新存放到缓存中
			RuleCacheHelper.putRootRuleNode(this, rootRuleNode);
		}
		return ruleMetadata;
	}

	/**
	 * Marks the shown rule deleted in the tree and moves the form to the next rule; the database
	 * is changed only when doSaveAll deletes the nodes that are deleted and were not new.
	 */
	private void doDelete() {
		String currRuleId = (String) getModel().getValue("fid");
		if (StringUtils.isBlank(currRuleId)) {
			return;
		}
		RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		RuleTreeNode currRuleNode = rootRuleNode.searchRule(currRuleId);
		if (currRuleNode == null) {
			return;
		}
		// 未保存的可以直接删除
		if (!currRuleNode.isNewed()) {
			String authId = "4715e1f1000000ac";
			if (!ConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), authId)) {
				getView().showTipNotification(getMultiLNoOperationPermission());
				return;
			}
			// 启用的不可删除
			boolean isEnable = (boolean) getModel().getValue("fenabled");
			if (isEnable) {
				getView().showTipNotification(ResManager.loadKDString("已启用的规则，不允许删除。", "ConvertRuleEdit_60", BOS_DESIGNER_PLUGIN));
				return;
			}
		}
		// 预置的转换规则不允许被删除
		if (!currRuleNode.isCanModify()) {
			getView().showTipNotification(ResManager.loadKDString("您所选的是预置规则，不允许被删除。", "ConvertRuleEdit_3", BOS_DESIGNER_PLUGIN));
			return;
		}
		TreeView tView = (TreeView) this.getView().getControl("tv_rules");
		tView.deleteNode(currRuleId);
		// deleteRule returns the rule to show next; with none left, the form is bound to an empty
		// metadata object.
		RuleTreeNode nextRuleNode = RuleCacheHelper.deleteRule(this, currRuleId);
		this.currRuleNode = nextRuleNode;
		getModel().beginInit();
		ConvertRuleMetadata nextRuleMeta = null;
		if (nextRuleNode == null) {
			nextRuleMeta = new ConvertRuleMetadata();
		} else {
			nextRuleMeta = nextRuleNode.deserialize(rootRuleNode);
		}
		ruleMetadata = nextRuleMeta;
		setRule();
		getModel().endInit();
		getView().updateView();
		// 绑定会自动跳转到创建节点，所以要人工显示一次
		setFocusRule();
	}

	/**
	 * Shows the rule as XML holding only its differences from its parent, or all of its content
	 * when there is no parent node.
	 */
	private void doShowXML() {
		String currRuleId = (String) getModel().getValue("fid");
		if (StringUtils.isBlank(currRuleId)) {
			getView().showMessage(ResManager.loadKDString("请选择需要查看XML的转换规则。", "ConvertRuleEdit_4", BOS_DESIGNER_PLUGIN));
			return;
		}
		RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		RuleTreeNode currNode = rootRuleNode.searchRule(currRuleId);
		if (currNode == null) {
			getView().showMessage(ResManager.loadKDString("在规则树上，没有找到当前规则。", "ConvertRuleEdit_5", BOS_DESIGNER_PLUGIN));
			return;
		}
		RuleTreeNode parentNode = rootRuleNode.searchRule(currNode.getParentId());
		String xml = "";
		if (parentNode == null) {
			ConvertRuleTemplate template = new ConvertRuleTemplate();
			ConvertRuleMetadata currRule = currNode.deserialize(rootRuleNode);
			xml = template.buildDiffXml(currRule, null, false);
		} else {
			ConvertRuleMetadata currRule = currNode.deserialize(rootRuleNode);
			ConvertRuleMetadata parentRule = parentNode.deserialize(rootRuleNode);
			ConvertRuleTemplate template = new ConvertRuleTemplate();
			xml = template.buildDiffXml(currRule, parentRule, false);
		}
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_convertrulexml");
		showParameter.setCustomParam("xml", xml);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		// Rules that cannot be modified open the editor locked and without a callback, so no
		// edited XML comes back.
		if (!currNode.isCanModify()) {
			showParameter.setCustomParam("lock", "true");
		} else {
			CloseCallBack callBack = new CloseCallBack(this, "botp_convertrulexml");
			showParameter.setCloseCallBack(callBack);
		}
		this.getView().showForm(showParameter);
	}

	/**
	 * Takes the edited XML back into the current node. Blank XML is ignored.
	 */
	private void doReceiveXML(ClosedCallBackEvent closedCallBackEvent) {

		String xml = (String) closedCallBackEvent.getReturnData();
		if (StringUtils.isBlank(xml)) {
			return;
		}
		RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		String currRuleId = (String) getModel().getValue("fid");
		RuleTreeNode currNode = rootRuleNode.searchRule(currRuleId);
		String designJson = currNode.getDesignJson();
		DesignConvertRuleMeta designMeta = SerializationUtils.fromJsonString(designJson, DesignConvertRuleMeta.class);
		RuleTreeNode parentNode = rootRuleNode.searchRule(currNode.getParentId());
		ConvertRuleTemplate template = new ConvertRuleTemplate();
		ConvertRuleMetadata xmlRule = null;
		ConvertRuleMetadata parentRule = null;
		// The XML is parsed against the parent rule when there is one, so it can hold only the
		// differences from that parent.
		if (parentNode == null) {
			xmlRule = template.getMetadata(xml, null);
		} else {
			parentRule = parentNode.deserialize(rootRuleNode);
			xmlRule = template.getMetadata(xml, parentRule);
			parentRule = parentNode.deserialize(rootRuleNode);
		}
		// The node's stored design metadata is applied to the parsed rule. Diff XML against the
		// same parent is then rebuilt and stored as the design's data XML, which makes the node's
		// JSON follow the edited XML.
		xmlRule.convertFromDesignMeta(designMeta);
		String diffXml = template.buildDiffXml(xmlRule, parentRule, false);
		designMeta.setDataXml(diffXml);
		designJson = SerializationUtils.toJsonString(designMeta);
		currNode.setDesignJson(designJson);
		currNode.setChanged(true);
		// 结构变化后，重新存放到缓存中
		RuleCacheHelper.putRootRuleNode(this, rootRuleNode);
		// Binding uses a new SetRuleHelper instead of the cached one, inside beginInit and
		// endInit.
		getModel().beginInit();
		getModel().setValue("isv_tag", xmlRule.getIsv());
		SetRuleHelper helper = new SetRuleHelper(this.getView(), this, extControlLockDomain,extControlEditDomain);
		helper.setRule(xmlRule.getRuleElement());
		getModel().endInit();
		getView().updateView();
	}

	/**
	 * 打开反写规则列表界面
	 */
	private void openWriteBackList() {
		String sourceBill = ruleFormHelper.getSourceEntityNumber();
		String targetBill = ruleFormHelper.getTargetEntityNumber();
		// Both entity numbers are required, because they are the two filters passed to the
		// write-back list.
		if (StringUtils.isBlank(sourceBill)) {
			getView().showErrorNotification(ResManager.loadKDString("当前规则没有确定源单，不能调用反写列表。", "ConvertRuleEdit_6", BOS_DESIGNER_PLUGIN));
			return;
		}
		if (StringUtils.isBlank(targetBill)) {
			getView().showErrorNotification(ResManager.loadKDString("当前规则没有确定目标单，不能调用反写列表。", "ConvertRuleEdit_7", BOS_DESIGNER_PLUGIN));
			return;
		}
		ListShowParameter parameter = new ListShowParameter();
		parameter.setCustomParam(TARGETENTITYNUMBER_ID, targetBill);
		parameter.setCustomParam(SOURCEENTITYNUMBER_ID, sourceBill);
		parameter.setBillFormId(BOTP_WRITEBACKRULE);
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		this.getView().showForm(parameter);
	}

	/**
	 * Saves every change recorded in the cached tree, checks the enabled rules, logs, stores a
	 * version and reloads the tree.
	 */
	private void doSaveAll() {
		String authId = "4715a0df000000ac";
		if (!ConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), authId)) {
			getView().showTipNotification(getMultiLNoOperationPermission());
			return;
		}
		// Here the pair is read from the form's SourceBill and TargetBill custom parameters, not
		// from ruleFormHelper.
		String sourceBill = (String) this.getView().getFormShowParameter().getCustomParam("SourceBill");
		String targetBill = (String) this.getView().getFormShowParameter().getCustomParam("TargetBill");

		String mustInputJson = null;
		// Carry-parameter data for the pair may supply a JSON list of must-input extension
		// elements; without it the list stays empty.
		DynamicObject data = carryParamDataHelper.loadData(sourceBill, targetBill);
		if (data != null) {
			mustInputJson = carryParamDataHelper.getMustInputJson(data);
		}
		List<ExtControlElement> elements = new ArrayList<>();
		if (StringUtils.isNotBlank(mustInputJson)) {
			elements = SerializationUtils.fromJsonStringToList(mustInputJson, ExtControlElement.class);
		}

		if (StringUtils.isBlank(sourceBill)) {
			getView().showErrorNotification(ResManager.loadKDString("当前规则没有确定源单，不允许保存。", "ConvertRuleEdit_8", BOS_DESIGNER_PLUGIN));
			return;
		}
		if (StringUtils.isBlank(targetBill)) {
			getView().showErrorNotification(ResManager.loadKDString("当前规则没有确定目标单，不允许保存。", "ConvertRuleEdit_9", BOS_DESIGNER_PLUGIN));
			return;
		}
		RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		List<RuleTreeNode> ruleNodes = rootRuleNode.mergeAllChildren(); // 按先后顺序
		List<ConvertRuleMetadata> addList = new ArrayList<ConvertRuleMetadata>();
		List<ConvertRuleMetadata> modifyList = new ArrayList<ConvertRuleMetadata>();
		List<ConvertRuleMetadata> delList = new ArrayList<ConvertRuleMetadata>();
		List<String> delRuleIds = new ArrayList<>();

		// 防止在先前的构建过程中默认规则已经被删除，此处修复
		List<ConvertRuleMetadata> oriRuleList = new ArrayList<>();
		ConvertRuleMetadata defRuleMeta = null;
		String defRuleId = RuleCacheHelper.getDefRuleId(this);

		// Deleted nodes go to the delete list only when they were saved before. New nodes are
		// added and changed nodes are modified. Unchanged nodes are not saved, but they still take
		// part in the default handling below.
		for (RuleTreeNode ruleNode : ruleNodes) {
			ConvertRuleMetadata ruleMetadata = ruleNode.deserialize(rootRuleNode);
			// The enabled flag is taken from the node, where doModify stored the form's value.
			ruleMetadata.getRuleElement().setEnabled(ruleNode.isEnabled());
			if (ruleNode.isDeleted()) {
				// 新建后又删除的规则无需从数据库删除
				if (!ruleNode.isNewed()) {
					delRuleIds.add(ruleNode.getId());
					delList.add(ruleMetadata);
				}
				continue;
			} else if (ruleNode.isNewed()) {
				addList.add(ruleMetadata);
			} else if (ruleNode.isChanged()) {
				modifyList.add(ruleMetadata);
				// 预置模板，不保存时不修改变动信息。
				if (ruleNode.isCanModify()) {
					ruleMetadata.setModifierId(RequestContext.get().getUserId());
					ruleMetadata.setModifyDate(TimeServiceHelper.now());
				}
			}

			// 非扩展规则，按缓存的默认规则标识设置默认标记
			if (!StringUtils.equals(ruleNode.getDevType(), "2")) {
				oriRuleList.add(ruleMetadata);
				if (StringUtils.equals(defRuleId, ruleMetadata.getId())) {
					ruleMetadata.getRuleElement().setDefRule(true);
					defRuleMeta = ruleMetadata;
				} else {
					ruleMetadata.getRuleElement().setDefRule(false);
				}
			}
		}

		// 对启用的规则，进行启用检测。
		List<ConvertRuleMetadata> allSaveList = new ArrayList<ConvertRuleMetadata>();
		allSaveList.addAll(modifyList);
		allSaveList.addAll(addList);

		CheckResult checkResult = new CheckResult();
		// A failed check stops the save before any database write and shows the report.
		if (!doCheck(allSaveList, checkResult, elements)) {
			doShowCheckResult(checkResult);
			return;
		}

		// The stored state of each changed rule is loaded before it is overwritten, so
		// writeMetadataLog can log it as the initial entry.
		for (ConvertRuleMetadata convertRuleMetadata : modifyList) {
			beforeModifyRuleMap.put(convertRuleMetadata.getId(),
				ConvertMetaServiceHelper.loadMeta(convertRuleMetadata.getId(), false));
		}
		// 将修改的的数据，写入数据库
		for (ConvertRuleMetadata ruleMetadata : modifyList) {
			ConvertMetaServiceHelper.save(ruleMetadata);
		}
		// Logs are written while the cached tree still holds the edited rules, because getRuleXml
		// reads the XML from that tree.
		if (!modifyList.isEmpty()) {
			writeSaveLog(modifyList, true);
		}

		// 将新建的数据，写入数据库
		for (ConvertRuleMetadata ruleMetadata : addList) {
			ConvertMetaServiceHelper.save(ruleMetadata);
		}
		if (!addList.isEmpty()) {
			writeSaveLog(addList, false);
		}

		if (delRuleIds.size() > 0) {
			// All deleted ids are removed in one call, followed by one log entry per rule.
			ConvertMetaServiceHelper.delete(delRuleIds.toArray(new String[delRuleIds.size()]));
			writeDeleteLog(delList);
		}
		// 有默认规则时只保存该规则的默认状态，否则保存全部非扩展规则的默认状态
		if (defRuleMeta != null) {
			ConvertMetaServiceHelper.saveDefaultStatus(defRuleMeta);
		} else {
			for (ConvertRuleMetadata ruleMetadata : oriRuleList) {
				ConvertMetaServiceHelper.saveDefaultStatus(ruleMetadata);
			}
		}

		// 同时保存版本
		List<ConvertRuleMetadata> ruleMetas = loadMetas(sourceBill, targetBill, false);
		ConvertRuleVer.saveAsVer(ruleMetas);

		// 重新加载，并替换掉界面树上的内容.
		rootRuleNode = RuleTreeNode.BuildRuleTree(ruleMetas);
		RuleCacheHelper.putRootRuleNode(this, rootRuleNode);
		TreeNode rootTreeNode = rootRuleNode.buildTreeNodes();
		TreeView tView = (TreeView) this.getView().getControl("tv_rules");
		// Existing view nodes are updated, not added, so the view's tree is refreshed in place.
		for (TreeNode childTreeNode : rootTreeNode.getChildren()) {
			tView.updateNode(childTreeNode);
		}

		String ruleId = (String) getModel().getValue("fid");
		if (StringUtils.isNotBlank(ruleId)) {
			TreeNode currNode = new TreeNode();
			currNode.setId(ruleId);
			tView.focusNode(currNode);
		}
		getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "ConvertRuleEdit_10", BOS_DESIGNER_PLUGIN));
	}

	/**
	 * Returns false when any enabled rule fails its check; all rules write into the same
	 * CheckResult, so the report lists every failure.
	 */
	private boolean doCheck(List<ConvertRuleMetadata> ruleMetadatas, CheckResult checkResult, List<ExtControlElement> elements) {
		CheckPoint checkPoint = new CheckPoint(null, "");
		for (ConvertRuleMetadata ruleMetadata : ruleMetadatas) {
			if (ruleMetadata.getRuleElement().isEnabled()) {
				// The map is rebuilt from the shared list for each rule, so merges made for one
				// rule do not carry into the next. Collectors.toMap throws IllegalStateException
				// if two elements share a model type.
				Map<Integer, ExtControlElement> elementMap = elements.stream().collect(Collectors.toMap(ExtControlElement::getModelType, Function.identity()));
				//校验时，转换为map
				List<ExtControlElement> ruleElements = ruleMetadata.getRuleElement().getExtElements().stream().filter(e -> e.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType()).collect(Collectors.toList());
				Map<Integer, ExtControlElement> ruleElementMap = ruleElements.stream().collect(Collectors.toMap(ExtControlElement::getModelType, Function.identity()));
				for (Integer key : ruleElementMap.keySet()) {
					List<ExtControlParam.Param> params = ruleElementMap.get(key).getExtControlParam().getParams();
					//判断参数选择的内置规则所必输参数不为空
					params = params.stream().filter(ExtControlParam.Param::isMustInput).collect(Collectors.toList());
					// 模型类型 11 按 7 合并校验
					if (key.intValue() == 11) {
						key = 7;
					}
					// When a shared element exists, rule parameters whose key it already has are
					// dropped. The merged copy holds the shared parameters first and the rest
					// after them; for example, shared {a, b} and rule {b, c} give a, b, c.
					if (elementMap.get(key) != null) {
						List<ExtControlParam.Param> remove = new ArrayList<>(16);
						List<ExtControlParam.Param> parentParams = elementMap.get(key).getExtControlParam().getParams();
						for (ExtControlParam.Param parentParam : parentParams) {
							for (ExtControlParam.Param param : params) {
								if (parentParam.getKey().equals(param.getKey())) {
									remove.add(param);
								}
							}
						}
						params.removeAll(remove);
						// 合并到副本，不改动各规则共用的元素
						ExtControlElement extControlElement = ExtControlElement.createNewInstanceByMultiSelect(key);
						extControlElement.setType(elementMap.get(key).getType());
						extControlElement.getExtControlParam().getParams().addAll(parentParams);
						extControlElement.getExtControlParam().getParams().addAll(params);
						elementMap.put(key, extControlElement);
					} else {
						ExtControlElement extControlElement = ExtControlElement.createNewInstanceByMultiSelect(key);
						extControlElement.getExtControlParam().getParams().addAll(params);
						elementMap.put(key, extControlElement);
					}
				}
				ruleMetadata.getRuleElement().check(checkPoint, checkResult, elementMap);
			}
		}
		return checkResult.isPass();
	}

	/**
	 * Opens the modal check report, passing the CheckResult as JSON.
	 */
	private void doShowCheckResult(CheckResult checkResult) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_rulecheckreport");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCaption(ResManager.loadKDString("规则启用检查失败，不允许保存。", "ConvertRuleEdit_11", BOS_DESIGNER_PLUGIN));
		String json = SerializationUtils.toJsonString(checkResult);
		showParameter.setCustomParam("checkresult", json);
		this.getView().showForm(showParameter);
	}

	/**
	 * When nothing is stored and autoCreateNew is true, returns one blank rule marked default and
	 * tagged with the current user's ISV.
	 */
	private List<ConvertRuleMetadata> loadMetas(String sourceBill, String targetBill, boolean autoCreateNew) {
		List<ConvertRuleMetadata> ruleMetas = ConvertMetaServiceHelper.loadMetas(sourceBill, targetBill);
		if (ruleMetas.isEmpty() && autoCreateNew) {
			ConvertRuleMetadata newRuleMeta = createBlankRule(sourceBill, targetBill);
			newRuleMeta.getRuleElement().setDefRule(true);
			String currentIsv = RuleIsvHelper.getUserIsv();
			newRuleMeta.setIsv(currentIsv);
			// 源目单据为空，不保存。仅结构加载
			if (StringUtils.isNotBlank(sourceBill) && StringUtils.isNotBlank(targetBill)) {
				ConvertMetaServiceHelper.save(newRuleMeta);
			}
			ruleMetas.add(newRuleMeta);
		}
		return ruleMetas;
	}

	/**
	 * The entry keys come from the parent entity key of the first link-set item: target first,
	 * with link record type Link, then source. A missing or empty link set leaves the template's
	 * values.
	 */
	private ConvertRuleMetadata createBlankRule(String sourceBill, String targetBill) {
		ConvertRuleTemplate template = new ConvertRuleTemplate();
		ConvertRuleMetadata newRuleMeta = template.CreateBlankRule();
		newRuleMeta.getRuleElement().setSourceEntityNumber(sourceBill);
		newRuleMeta.getRuleElement().setTargetEntityNumber(targetBill);
		newRuleMeta.getRuleElement().setVisibled(true);
		newRuleMeta.getRuleElement().setDrawVisibled(true);
		if (StringUtils.isNotBlank(targetBill)) {
			LinkSetElement linkSet = ConvertMetaServiceHelper.loadLinkSet(targetBill);
			if (linkSet != null && linkSet.getItems().size() > 0) {
				newRuleMeta
					.getRuleElement()
					.getLinkEntityPolicy()
					.setTargetEntryKey(linkSet.getItems().get(0).getParentEntityKey());
				newRuleMeta.getRuleElement().getLinkEntityPolicy().setLinkRecordType(LinkRecordType.Link);
			}
		}
		if (StringUtils.isNotBlank(sourceBill)) {
			LinkSetElement linkSet = ConvertMetaServiceHelper.loadLinkSet(sourceBill);
			if (linkSet != null && linkSet.getItems().size() > 0) {
				newRuleMeta
					.getRuleElement()
					.getLinkEntityPolicy()
					.setSourceEntryKey(linkSet.getItems().get(0).getParentEntityKey());
			}
		}
		return newRuleMeta;
	}

	/**
	 * The form is read into the rule element by GetRuleHelper; its return value goes only to a
	 * local, and the same ruleMetadata object is returned.
	 */
	private ConvertRuleMetadata getRule(ConvertRuleMetadata ruleMetadata) {
		ConvertRuleElement rule = ruleMetadata.getRuleElement();
		rule = getGetRuleHelper().getRule(rule);
		return ruleMetadata;
	}

	/**
	 * Binds the default flag, the ISV tag, the rule element and the filter grid fields of the
	 * cached metadata.
	 */
	private void setRule() {
		ConvertRuleMetadata ruleMetadata = getCacheRuleMetadata();
		ConvertRuleElement ruleElement = ruleMetadata.getRuleElement();
		boolean isDefault = isDefRule(ruleMetadata);
		getModel().setValue("fdefault", isDefault);
		this.getModel().setValue("isv_tag", ruleMetadata.getIsv());
		SetRuleHelper setRuleHelper = getSetRuleHelper();
		setRuleHelper.setRule(ruleElement);
		setRuleHelper.fillFilterGridFields();

	}

	/**
	 * 设置控件可见
	 */
	private void setControlVisible() {
		// 目标单据会被核销：首次为勾选状态,隐藏该值
		if (!Boolean.parseBoolean(this.getView().getModel().getValue("checkbaseenable").toString())) {
			this.getView().setVisible(false, "mulcombobaseenable");
		}
		SetRuleHelper setRuleHelper = getSetRuleHelper();
		// 设置单据推送属性
		setRuleHelper.setBillPushAttr();

	}

	/**
	 * 根据高级条件显示具体 filter AP
	 */
	private void setFilterAp() {
		// Shows exactly one of the plain and advanced filter panels.
		boolean isEnable = (boolean) this.getView().getModel().getValue("advanced_conditions");
		if (isEnable) {
			this.getView().setVisible(false, "fs_filter");
			this.getView().setVisible(true, "fs_advfilter");
		} else {
			this.getView().setVisible(true, "fs_filter");
			this.getView().setVisible(false, "fs_advfilter");
		}

	}

	/**
	 * Binds the filter condition and default flag, focuses fid in the tree view, and sets the lock
	 * state from the current node.
	 */
	private void setFocusRule() {

		RuleTreeNode currRuleNode = getCurrRuleNode();

		ConvertRuleMetadata ruleMetadata = getCacheRuleMetadata();
		ConvertRuleElement ruleElement = ruleMetadata.getRuleElement();
		SetRuleHelper setRuleHelper = getSetRuleHelper();
		setRuleHelper.setFilterCondition(ruleElement);

		boolean isDefault = isDefRule(ruleMetadata);
		getModel().setValue("fdefault", isDefault);
		TreeView tView = (TreeView) this.getView().getControl("tv_rules");
		String ruleId = (String) getModel().getValue("fid");
		if (StringUtils.isNotBlank(ruleId)) {
			TreeNode currNode = new TreeNode();
			currNode.setId(ruleId);
			tView.focusNode(currNode);
		}
		LockRuleHelper lockRuleHelper = getLockRuleHelper();
		// With no current node the form is locked and the ISV label is hidden; auto-save and bill
		// push are left as they were.
		if (currRuleNode == null) {
			lockRuleHelper.lockRule(true);
			lockRuleHelper.setLabelIsvVisiable(false);
		} else {
			// A rule that cannot be modified is locked and shows its ISV label, and auto-save and
			// bill push are enabled only for rules that can be modified.
			lockRuleHelper.lockRule(!currRuleNode.isCanModify());
			lockRuleHelper.setLabelIsvVisiable(!currRuleNode.isCanModify());
			lockRuleHelper.setAutoSaveEnable(currRuleNode.isCanModify());
			lockRuleHelper.setBillPushEnable(currRuleNode.isCanModify());
		}
	}

	/**
	 * Both combos depend on the two entity numbers, so nothing is filled while either is blank.
	 */
	private void setCtrlPropsValue() {
		if (StringUtils.isBlank(ruleFormHelper.getSourceEntityNumber())
				|| StringUtils.isBlank(ruleFormHelper.getTargetEntityNumber())) {
			return;
		}
		// 填充目标单据枚举项
		SetRuleHelper helper = getSetRuleHelper();
		helper.fillLinkEntityCombo();
		helper.fillCheckBaseEnableCombo();
	}

	/**
	 * 是否默认转换规则
	 *
	 * @param ruleMetadata 当前转换规则
	 * @return boolean
	 */
	private boolean isDefRule(ConvertRuleMetadata ruleMetadata) {
		String defRuleId = RuleCacheHelper.getDefRuleId(this);
		if (StringUtils.equals(ruleMetadata.getId(), defRuleId)) {
			return true;
		}
		return StringUtils.isNotBlank(ruleMetadata.getMasterId()) && StringUtils.equals(ruleMetadata.getMasterId(), defRuleId);
	}

	/**
	 * Logs an operation record for each rule, then a metadata log. isNeedInit is true for changed
	 * rules: their remark gets a change suffix and an initial entry may be written.
	 */
	private void writeSaveLog(List<ConvertRuleMetadata> rules, boolean isNeedInit) {
		MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("保存", "ConvertRuleEdit_64", BOS_DESIGNER_PLUGIN);
		MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("%1$s>%2$s：转换规则（%3$s），保存成功",
			"ConvertRuleEdit_83", BOS_DESIGNER_PLUGIN);
		writeLog(rules, "save", opNameBridge, opDescBridge);
		StringBuilder remarkBuilder = new StringBuilder(ResManager.loadKDString("转换规则", "ConvertRuleEdit_70", BOS_DESIGNER_PLUGIN));
		if (isNeedInit) {
			remarkBuilder.append(ResManager.loadKDString("_修改", "ConvertRuleEdit_71", BOS_DESIGNER_PLUGIN));
		}
		writeMetadataLog(rules, kd.bos.metadata.dao.MetaLogType.BotpSave.getValue(), isNeedInit, remarkBuilder.toString());
	}

	private void writeDeleteLog(List<ConvertRuleMetadata> rules) {
		MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("删除", "ConvertRuleEdit_62", BOS_DESIGNER_PLUGIN);
		MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("%1$s>%2$s：转换规则（%3$s），删除成功", "ConvertRuleEdit_84",
			BOS_DESIGNER_PLUGIN);
		writeLog(rules, "delete", opNameBridge, opDescBridge);
	}

	/**
	 * Writes one operation log per rule in a single batch. The source and target names come from
	 * the first rule, so rules must be non-empty, which both callers ensure.
	 */
	private void writeLog(List<ConvertRuleMetadata> rules, String opKey, MultiLangEnumBridge opNameBridge,
						  MultiLangEnumBridge opDescBridge) {
		ILogService logService = ServiceFactory.getService(ILogService.class);
		List<AppLogInfo> appLogInfoList = new ArrayList<AppLogInfo>(10);
		MainEntityType srcMainType = null;
		MainEntityType targetMainType = null;

		try {
			srcMainType = EntityMetadataCache
				.getDataEntityType(rules.get(0).getRuleElement().getSourceEntityNumber());
			targetMainType = EntityMetadataCache
				.getDataEntityType(rules.get(0).getRuleElement().getTargetEntityNumber());
		} catch (Throwable exp) {
			log.error("读取元数据失败", exp);
		}

		for (ConvertRuleMetadata ruleMetadata : rules) {
			OpLogAppInfo logInfo = new OpLogAppInfo();
			logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
			String appNumber = srcMainType == null ? "" : srcMainType.getBizAppNumber();
			// The app id stays " " when the source entity has no app number or the app lookup
			// fails.
			String appId = " ";
			if (StringUtils.isNotEmpty(appNumber)) {
				try {
					AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
					if (null != appInfo) {
						appId = appInfo.getId();
					}
				} catch (KDException e) {
					log.error(e);
				}
			}
			logInfo.setBizAppID(appId);
			logInfo.setBizObjID("botp_crlist");
			logInfo.setOrgID(0L);
			logInfo.setOpTime(TimeServiceHelper.now());
			logInfo.setClientType(RequestContext.get().getClient());
			logInfo.setClientIP(RequestContext.get().getLoginIP());
			logInfo.setOpName(opKey, opNameBridge);
			logInfo.setOpDesc(opDescBridge, (srcMainType == null ? "" : srcMainType.getName()),
				(targetMainType == null ? "" : targetMainType.getName()), ruleMetadata.getId());
			appLogInfoList.add(logInfo);
		}

		logService.addBatchLog(appLogInfoList);
	}

	/**
	 * Writes one metadata log per rule, with ids taken in one batch sized to the list.
	 */
	private void writeMetadataLog(List<ConvertRuleMetadata> rules, int metaLogType, boolean isNeedInit, String remark) {
		MetadataLogService logService = ServiceFactory.getService(MetadataLogService.class);
		long[] globalLongIds = new long[0];
		if (!rules.isEmpty()) {
			globalLongIds = DB.genGlobalLongIds(rules.size());
		}
		for (int i = 0; i < rules.size(); i++) {
			ConvertRuleMetadata rule = rules.get(i);
			long logId = globalLongIds[i];
			String metaId = rule.getId();
			String metaNumber = rule.getRuleElement().getSourceEntityNumber() + "-" + rule.getRuleElement()
				.getTargetEntityNumber();
			// 初始化日志
			if (isNeedInit) {
				// The initial entry is written only when no metadata log exists yet for this rule
				// id; it holds the XML of the snapshot taken before the save.
				if (CollectionUtils.isEmpty(logService.queryMetaIds(Stream.of(metaId).collect(Collectors.toList())))) {
					ConvertRuleTemplate template = new ConvertRuleTemplate();
					String sourceXmlData =
						template.buildDiffXml(beforeModifyRuleMap.get(rule.getId()), null, false);
					long initLogId = DB.genGlobalLongId();
					logService.addBotpMetaLog(metaId, metaNumber, sourceXmlData,
						kd.bos.metadata.dao.MetaLogType.BotpInit.getValue(), initLogId, rule.getBizappId(), remark);
				}
			}
			String remarkDesc = remark;
			// Remarks for new rules end with a suffix chosen by dev type: "1" inherit, "2"
			// extension, anything else new.
			if (!isNeedInit) {
				// 新增规则按开发类型标注规则类别
				String remarkSuffix = ResManager.loadKDString("_新增", "ConvertRuleEdit_67", BOS_DESIGNER_PLUGIN);
				if ("1".equals(rule.getDevType())) {
					remarkSuffix = ResManager.loadKDString("_继承", "ConvertRuleEdit_61", BOS_DESIGNER_PLUGIN);
				} else if ("2".equals(rule.getDevType())) {
					remarkSuffix = ResManager.loadKDString("_扩展", "ConvertRuleEdit_69", BOS_DESIGNER_PLUGIN);
				}
				remarkDesc = remark + remarkSuffix;
			}
			// The logged XML is read from the cached tree, which at this point still holds the
			// edited, pre-reload content.
			logService.addBotpMetaLog(metaId, metaNumber, getRuleXml(rule.getId()), metaLogType, logId, rule.getBizappId(), remarkDesc);
		}
	}

	/**
	 * Returns the rule's full XML, built with no parent, or "" when the id is not in the cached
	 * tree.
	 */
	private String getRuleXml(String ruleId) {
		RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		RuleTreeNode currNode = rootRuleNode.searchRule(ruleId);
		String xml = "";
		if (currNode == null) {
			return xml;
		}
		ConvertRuleTemplate template = new ConvertRuleTemplate();
		ConvertRuleMetadata currRule = currNode.deserialize(rootRuleNode);
		xml = template.buildDiffXml(currRule, null, false);
		return xml;
	}

	/**
	 * Shared message for every failed right check.
	 */
	private String getMultiLNoOperationPermission() {
		return ResManager.loadKDString("没有操作权限!", "ConvertRuleEdit_74", BOS_DESIGNER_PLUGIN);
	}
}

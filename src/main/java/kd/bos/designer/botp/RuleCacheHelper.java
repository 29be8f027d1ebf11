/*
 * Keeps the convert-rule editor's working state in the form plugin's page cache, as JSON or plain
 * strings under fixed keys. The rule tree is the core of it: each add, modify or delete reads the
 * whole tree from the cache, edits nodes in place, flags them as newed, changed or deleted, and
 * writes the whole tree back. A tree must be stored with putRootRuleNode before any rule lookup or
 * edit, because reading a missing entry throws. Other entries hold the source bill node, the
 * default rule id, the hide-item-class flag and the function-types XML, which is built once per
 * page and then reused.
 */
package kd.bos.designer.botp;

import java.text.MessageFormat;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.plugin.args.LoadFuncTypesEventArgs;
import kd.bos.entity.botp.runtime.ConvertFuncLoader;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.common.RuleIsvHelper;

/**
 * 缓存辅助类
 *
 */
class RuleCacheHelper {

	/**
	 * Resource project name passed to ResManager for every localized error message in this class.
	 */
	private static final String BOS_DESIGNER_PLUGIN = "bos-botp-formplugin";

	/**
	 * 页面缓存中标识转换规则的key
	 */
	private static final String CACHEKEY_RULES = "Rules";

	/**
	 * 缓存的单据信息
	 */
	private static final String CACHEKEY_SOURCE_BILL_TREENODE = "SourceBillTreeNode";

	/**
	 * 默认转换规则ID
	 */
	private static final String CACHEKEY_DEFRULEID = "defRuleId";

	/**
	 * 是否隐藏表体字段属性的参数
	 */
	private static final String CACHEKEY_ISHIDEITEMCLASSPROP = "isHideItemClassProp";



	/**
	 * 将转换树放到缓存中
	 *
	 * @param plugin
	 * @param rootNode
	 */
	public static void putRootRuleNode(AbstractFormPlugin plugin, RuleTreeNode rootNode) {
		// The whole tree is serialized on every write, so in-memory node edits persist only once
		// this put runs.
		String json = SerializationUtils.toJsonString(rootNode);
		plugin.getPageCache().put(CACHEKEY_RULES, json);
	}

	/**
	 * 从缓存中得到转换树
	 *
	 * @param plugin
	 * @return
	 */
	public static RuleTreeNode getRootRuleNode(AbstractFormPlugin plugin) {
		String json = plugin.getPageCache().get(CACHEKEY_RULES);
		if (StringUtils.isBlank(json)) {
			// A blank entry means no tree was stored for this page, so every lookup and edit fails
			// here instead of working on an empty tree.
			throw new KDBizException(ResManager.loadKDString("从缓存中读取转换规则树失败。", "ConvertRuleEdit_51", BOS_DESIGNER_PLUGIN));
		}
		return SerializationUtils.fromJsonString(json, RuleTreeNode.class);
	}

	/**
	 * 获取指定转换规则
	 * 
	 * @param plugin
	 * @param ruleId
	 * @return
	 */
	public static ConvertRuleMetadata getRule(AbstractFormPlugin plugin, String ruleId) {
		RuleTreeNode rootNode = getRootRuleNode(plugin);
		// Each call reads and deserializes the entire cached tree before searching it.
		return getRule(rootNode, ruleId);
	}

	/**
	 * 获取指定转换规则
	 * 
	 * @param rootNode
	 * @param ruleId
	 * @return
	 */
	private static ConvertRuleMetadata getRule(RuleTreeNode rootNode, String ruleId) {
		// A blank id returns null instead of throwing; addRule and modifyRule rely on this for
		// top-level rules, whose parent id is blank.
		if (StringUtils.isBlank(ruleId)) {
			return null;
		}
		RuleTreeNode currRuleNode = rootNode.searchRule(ruleId);
		if (currRuleNode == null) {
			String errMessage = MessageFormat.format(ResManager.loadKDString("从缓存中读取转换规则[{0}]失败。", "ConvertRuleEdit_52", BOS_DESIGNER_PLUGIN), ruleId);
			throw new KDBizException(errMessage);
		}
		// The found node is turned back into rule metadata, with the root tree passed to
		// deserialize.
		return currRuleNode.deserialize(rootNode);
	}

	/**
	 * 添加转换规则
	 * 
	 * @param plugin
	 * @param ruleMetadata
	 * @return
	 */
	public static RuleTreeNode addRule(AbstractFormPlugin plugin, ConvertRuleMetadata ruleMetadata) {
		String currentIsv = RuleIsvHelper.getUserIsv();
		// The ISV is set before the node is built, so the node built from this metadata carries
		// the current user's ISV.
		ruleMetadata.setIsv(currentIsv);
		RuleTreeNode rootNode = getRootRuleNode(plugin);
		ConvertRuleMetadata parentRuleMeta = getRule(rootNode, ruleMetadata.getParentId());
		RuleTreeNode ruleNode = RuleTreeNode.buildRuleNode(parentRuleMeta, ruleMetadata, currentIsv);
		// The newed flag separates rules that exist only in this cache from rules that are already
		// stored.
		ruleNode.setNewed(true);
		if (StringUtils.isBlank(ruleMetadata.getParentId())) {
			// Children are keyed by node id, so adding an id that is already present replaces the
			// existing child.
			rootNode.getChildren().put(ruleNode.getId(), ruleNode);
		} else {
			RuleTreeNode parentNode = rootNode.searchRule(ruleNode.getParentId());
			if (parentNode == null) {
				throw new KDBizException(ResManager.loadKDString("把规则添加到规则树上时，没有搜索到父级规则，添加失败。", "ConvertRuleEdit_53", BOS_DESIGNER_PLUGIN));
			}
			parentNode.getChildren().put(ruleNode.getId(), ruleNode);
		}
		putRootRuleNode(plugin, rootNode);
		return ruleNode;
	}

	/**
	 * 修改转换规则
	 * 
	 * @param plugin
	 * @param ruleMetadata
	 */
	public static void modifyRule(AbstractFormPlugin plugin, ConvertRuleMetadata ruleMetadata) {
		RuleTreeNode rootNode = getRootRuleNode(plugin);
		RuleTreeNode ruleNode = rootNode.searchRule(ruleMetadata.getId());
		if (ruleNode == null) {
			throw new KDBizException(ResManager.loadKDString("在规则树上没有找到当前修改的规则，更新规则失败。", "ConvertRuleEdit_54", BOS_DESIGNER_PLUGIN));
		}
		String currentIsv = RuleIsvHelper.getUserIsv();
		ConvertRuleMetadata parentRuleMeta = getRule(rootNode, ruleMetadata.getParentId());
		RuleTreeNode newNode = RuleTreeNode.buildRuleNode(parentRuleMeta, ruleMetadata, currentIsv);
		// Only the design JSON is copied to the existing node, so its place in the tree, its
		// children and its other flags stay the same.
		ruleNode.setDesignJson(newNode.getDesignJson());
		ruleNode.setChanged(true);
		putRootRuleNode(plugin, rootNode);
	}

	/**
	 * 删除转换规则
	 * 
	 * @param plugin
	 * @param ruleId
	 * @return 当前选中节点
	 */
	public static RuleTreeNode deleteRule(AbstractFormPlugin plugin, String ruleId) {
		RuleTreeNode rootNode = getRootRuleNode(plugin);
		RuleTreeNode currNode = rootNode.searchRule(ruleId);
		if (currNode == null) {
			// For an unknown id nothing is flagged and the cache is not rewritten.
			return null;
		}
		currNode.setDeleted(true);
		// A soft delete: the node and all its descendants are flagged but stay in the tree and in
		// the cached JSON.
		List<RuleTreeNode> allChildren = currNode.mergeAllChildren();
		for (RuleTreeNode node : allChildren) {
			node.setDeleted(true);
		}

		// 更新缓存
		putRootRuleNode(plugin, rootNode);

		// 选中母节点
		RuleTreeNode parentNode = rootNode.searchRule(currNode.getParentId());
		// With no parent found, the first non-deleted top-level rule in map order is selected; if
		// every one is deleted, the result is null.
		if (parentNode == null) {
			for (RuleTreeNode node : rootNode.getChildren().values()) {
				if (!node.isDeleted()) {
					return node;
				}
			}
			return null;
		}
		return parentNode;
	}

	/**
	 * 从缓存中读取源单据信息
	 *
	 * @return
	 */
	public static String getSourceBillTreeNode(AbstractFormPlugin plugin) {
		return plugin.getPageCache().get(CACHEKEY_SOURCE_BILL_TREENODE);
	}

	/**
	 * 将当前的源单据信息缓存起来
	 *
	 * @param plugin
	 * @param billTreeNode
	 * @return
	 */
	public static String putSourceBillTreeNode(AbstractFormPlugin plugin, TreeNode billTreeNode) {
		String json = SerializationUtils.toJsonString(billTreeNode);
		plugin.getPageCache().put(CACHEKEY_SOURCE_BILL_TREENODE, json);
		// The JSON is returned so the caller can use it without reading the cache again.
		return json;
	}

	/**
	 * 设置隐藏表体字段属性的参数
	 *
	 * @param plugin
	 * @param isHideItemClassProp
	 */
	public static void setIsHideItemClassProp(AbstractFormPlugin plugin, boolean isHideItemClassProp) {
		plugin.getPageCache().put(CACHEKEY_ISHIDEITEMCLASSPROP, String.valueOf(isHideItemClassProp));
	}

	/**
	 * 得到隐藏表体字段属性的参数
	 *
	 * @param plugin
	 * @return
	 */
	public static boolean isHideItemClassProp(AbstractFormPlugin plugin) {
		// Boolean.parseBoolean returns false for null, so a flag that was never set reads as
		// false.
		return Boolean.parseBoolean(plugin.getPageCache().get(CACHEKEY_ISHIDEITEMCLASSPROP));
	}

	/**
	 * 从缓存中读取函数XML
	 * 
	 * @return
	 */
	public static String getFuncsXML(AbstractFormPlugin plugin) {
		// 从缓存中读取函数XML
		String funcsXML = plugin.getPageCache().get("functiontypes");
		// 缓存中没有xml时，由事件返回
		if (StringUtils.isBlank(funcsXML)) {
			// A cache miss builds the common functions, appends the cloud function groups and
			// types, and lets rule plugins adjust them through fireLoadFuncTypes; in that case
			// plugin must be a ConvertRuleEdit, or the cast throws ClassCastException.
			FunctionTypes functionTypes = FunctionTypes.getCommonFuncs();

			// 载入云相关函数分类
			FunctionTypes cloudFunc = ConvertFuncLoader.loadBizCloudFuncTypes();
			functionTypes.getFunctionGroups().addAll(cloudFunc.getFunctionGroups());
			functionTypes.getFunctionTypes().addAll(cloudFunc.getFunctionTypes());
			LoadFuncTypesEventArgs args = new LoadFuncTypesEventArgs(functionTypes);
			((ConvertRuleEdit) plugin).getRuleSetPlugInProxy().fireLoadFuncTypes(args);
			// Serializes args.getFuncTypes() instead of the local list, so the XML reflects
			// whatever the plugins left in the event args.
			funcsXML = FunctionTypes.serializeToXML(args.getFuncTypes());
			plugin.getPageCache().put("functiontypes", funcsXML);
		}
		return funcsXML;
	}

	/**
	 * 从缓存中读取默认转换规则ID
	 *
	 * @param plugin
	 * @return
	 */
	public static String getDefRuleId(AbstractFormPlugin plugin) {
		// Returns null when putDefRuleId has not been called for this page.
		return plugin.getPageCache().get(CACHEKEY_DEFRULEID);
	}

	/**
	 * 缓存默认转换规则ID
	 *
	 * @param plugin
	 * @param defRuleId
	 */
	public static void putDefRuleId(AbstractFormPlugin plugin, String defRuleId) {
		plugin.getPageCache().put(CACHEKEY_DEFRULEID, defRuleId);
	}

}

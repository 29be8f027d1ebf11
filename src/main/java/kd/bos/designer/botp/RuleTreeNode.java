/*
 * Holds the conversion rules between one source and one target bill as a tree. The tree is built
 * from metadata, shown in the tree control and turned back into rules. BuildRuleTree makes one
 * node per rule through buildRuleNode, which stores the rule only as its difference from the
 * parent rule. Because of that, deserialize must rebuild every ancestor first, finding each one
 * through searchRule from the root. Nodes flagged deleted stay in the tree and in
 * mergeAllChildren, but buildTreeNodes and buildTreeNode skip them.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleTemplate;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.botp.common.RuleIsvHelper;

/**
 * 一对源单、目标单的转换规则树，页面缓存以 JSON 保存（RuleCacheHelper）。
 * 根节点（标识 "0"）之下是原生规则，继承、扩展规则挂在其父规则之下；
 * 每个节点保存规则的设计元数据（相对父规则的差异），反序列化时沿父规则链还原。
 */
public class RuleTreeNode {
    /**
     * Id of the synthetic root; deserialize treats a parent that resolves to the root as no
     * parent.
     */
    private static final String ROOT_ID = "0";

    private String id;
    private String name;
    /**
     * An empty parent id marks a rule with no parent rule; such nodes hang under the root.
     */
    private String parentId = "";
    private String devType = "0";
    private boolean deleted;
    private boolean newed;
    private boolean changed;
    private boolean enabled;
    private boolean canModify = true;
    private String designJson;
    /**
     * localeIds and localeItems are parallel lists in which index i holds a locale and its name
     * text. deserialize relies on both lists being the same length.
     */
    private List<String> localeIds = new ArrayList<>();
    private List<String> localeItems = new ArrayList<>();
    /**
     * Keyed by rule id; LinkedHashMap keeps children in insertion order, which fixes the order of
     * the tree and of mergeAllChildren.
     */
    private Map<String, RuleTreeNode> children = new LinkedHashMap<>();

    /**
     * 由规则列表构建规则树：父规则在列表中的挂在父规则下，其余挂在根节点下
     */
    public static RuleTreeNode BuildRuleTree(List<ConvertRuleMetadata> ruleMetadatas) {
        RuleTreeNode root = new RuleTreeNode();
        root.setId(ROOT_ID);
        // The first pass indexes every rule so that each node can be diffed against its parent's
        // metadata in the second pass, whatever the list order.
        Map<String, ConvertRuleMetadata> rulesById = new LinkedHashMap<>();
        for (ConvertRuleMetadata rule : ruleMetadatas) {
            rulesById.put(rule.getId(), rule);
        }
        Map<String, RuleTreeNode> nodes = new LinkedHashMap<>();
        for (ConvertRuleMetadata rule : ruleMetadatas) {
            // A rule whose parent id is blank or not in the list gets a null parent rule, so its
            // design metadata is built against no parent.
            nodes.put(rule.getId(), buildRuleNode(rulesById.get(rule.getParentId()), rule, RuleIsvHelper.getUserIsv()));
        }
        for (RuleTreeNode node : nodes.values()) {
            // A parent missing from the list puts the node under the root. With duplicate ids the
            // later rule replaces the earlier one in both maps.
            RuleTreeNode parent = nodes.get(node.getParentId());
            (parent == null ? root : parent).getChildren().put(node.getId(), node);
        }
        return root;
    }

    /**
     * 规则的节点：设计元数据为规则相对父规则的差异；规则属于当前开发商（或未标明开发商）时可修改
     */
    public static RuleTreeNode buildRuleNode(ConvertRuleMetadata parentRule, ConvertRuleMetadata rule, String isv) {
        RuleTreeNode node = new RuleTreeNode();
        node.setId(rule.getId());
        node.setName(rule.getName().toString());
        node.setParentId(StringUtils.isBlank(rule.getParentId()) ? "" : rule.getParentId());
        node.setDevType(rule.getDevType());
        node.setEnabled(rule.getRuleElement().isEnabled());
        // A rule with no developer set, or one set to the current user's developer, is editable;
        // any other developer makes it read-only.
        node.setCanModify(StringUtils.isBlank(rule.getIsv()) || rule.getIsv().equals(isv));
        node.setDesignJson(SerializationUtils.toJsonString(DesignConvertRuleMeta.of(rule, parentRule)));
        LocaleString ruleName = rule.getName();
        // Copies the rule's multilingual name into the two parallel lists in the name's own
        // iteration order.
        for (Map.Entry<String, String> item : ruleName.entrySet()) {
            node.getLocaleIds().add(item.getKey());
            node.getLocaleItems().add(item.getValue());
        }
        return node;
    }

    /**
     * 在本节点及其下级中按标识查找规则
     */
    public RuleTreeNode searchRule(String ruleId) {
        // A blank id returns null, so a node with an empty parent id finds no parent.
        if (StringUtils.isBlank(ruleId)) {
            return null;
        }
        if (ruleId.equals(id)) {
            return this;
        }
        // The search is depth-first in child order, and the first match is returned.
        for (RuleTreeNode child : children.values()) {
            RuleTreeNode found = child.searchRule(ruleId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * 全部下级节点，先父后子，按先后顺序
     */
    public List<RuleTreeNode> mergeAllChildren() {
        // Pre-order: each child is followed by its whole subtree. This node is not included, and
        // deleted nodes are.
        List<RuleTreeNode> all = new ArrayList<>();
        for (RuleTreeNode child : children.values()) {
            all.add(child);
            all.addAll(child.mergeAllChildren());
        }
        return all;
    }

    /**
     * 规则树控件的节点：根节点下为未删除的规则
     */
    public TreeNode buildTreeNodes() {
        // The root's own node gets no parent id.
        TreeNode node = new TreeNode();
        node.setId(id);
        node.setText(name);
        addChildTreeNodes(node);
        return node;
    }

    /**
     * 本规则在规则树控件中的节点（含未删除的下级）
     */
    public TreeNode buildTreeNode() {
        TreeNode node = new TreeNode();
        node.setId(id);
        // A blank parent id maps to the root id "0"; when the node is built as a child,
        // addChildTreeNodes then overwrites this with the containing node's id.
        node.setParentid(StringUtils.isBlank(parentId) ? ROOT_ID : parentId);
        node.setText(name);
        addChildTreeNodes(node);
        return node;
    }

    private void addChildTreeNodes(TreeNode node) {
        for (RuleTreeNode child : children.values()) {
            // Skipping a deleted child also drops its whole subtree from the control.
            if (!child.isDeleted()) {
                TreeNode childNode = child.buildTreeNode();
                childNode.setParentid(node.getId());
                node.addChild(childNode);
            }
        }
    }

    /**
     * 还原规则：沿父规则链，把各级差异依次叠加到父规则上
     */
    public ConvertRuleMetadata deserialize(RuleTreeNode root) {
        // Each call rebuilds the whole ancestor chain from the root. For a rule two levels deep,
        // the grandparent is rebuilt first, then the parent on top of it, then this rule on top of
        // the parent.
        DesignConvertRuleMeta designMeta = SerializationUtils.fromJsonString(designJson, DesignConvertRuleMeta.class);
        RuleTreeNode parentNode = root.searchRule(parentId);
        ConvertRuleMetadata parentRule = parentNode == null || parentNode == root ? null : parentNode.deserialize(root);
        ConvertRuleMetadata rule = new ConvertRuleTemplate().getMetadata(designMeta.getDataXml(), parentRule);
        rule.convertFromDesignMeta(designMeta);
        // The name is taken from the stored locale lists, replacing whatever name the rebuilt
        // metadata carries.
        rule.getName().clear();
        for (int i = 0; i < localeIds.size(); i++) {
            rule.getName().put(localeIds.get(i), localeItems.get(i));
        }
        return rule;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /** "0" 原生，"1" 继承，"2" 扩展 */
    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isNewed() {
        return newed;
    }

    public void setNewed(boolean newed) {
        this.newed = newed;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCanModify() {
        return canModify;
    }

    public void setCanModify(boolean canModify) {
        this.canModify = canModify;
    }

    public String getDesignJson() {
        return designJson;
    }

    public void setDesignJson(String designJson) {
        this.designJson = designJson;
    }

    public List<String> getLocaleIds() {
        return localeIds;
    }

    public void setLocaleIds(List<String> localeIds) {
        this.localeIds = localeIds;
    }

    public List<String> getLocaleItems() {
        return localeItems;
    }

    public void setLocaleItems(List<String> localeItems) {
        this.localeItems = localeItems;
    }

    public Map<String, RuleTreeNode> getChildren() {
        return children;
    }

    public void setChildren(Map<String, RuleTreeNode> children) {
        this.children = children;
    }
}

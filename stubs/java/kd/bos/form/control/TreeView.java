// Stand-in for the platform: a tree control: the nodes it shows, the focused node, and clicks on nodes going to its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final List<TreeNodeClickListener> listeners = new ArrayList<>();
    private String focusNodeId;

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        listeners.add(listener);
    }

    /** adds a node under its parent (by the node's parent id), or at the top */
    public void addNode(TreeNode node) {
        TreeNode parent = find(nodes, node.getParentid());
        if (parent == null) {
            nodes.add(node);
        } else {
            parent.addChild(node);
        }
    }

    /** replaces the node of the same id, or adds it */
    public void updateNode(TreeNode node) {
        if (!replace(nodes, node)) {
            addNode(node);
        }
    }

    public void deleteNode(String nodeId) {
        remove(nodes, nodeId);
    }

    public void focusNode(TreeNode node) {
        focusNodeId = node.getId();
    }

    /** the nodes at the top of the tree, each with its children */
    public List<TreeNode> getNodes() {
        return nodes;
    }

    /** the user clicks a node */
    public void clickNode(String nodeId) {
        beginRequest();
        TreeNodeEvent event = new TreeNodeEvent(this, nodeId);
        for (TreeNodeClickListener listener : new ArrayList<>(listeners)) {
            listener.treeNodeClick(event);
        }
    }

    private static TreeNode find(List<TreeNode> nodes, String id) {
        if (id == null || nodes == null) {
            return null;
        }
        for (TreeNode node : nodes) {
            TreeNode found = id.equals(node.getId()) ? node : find(node.getChildren(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean replace(List<TreeNode> nodes, TreeNode node) {
        if (nodes == null) {
            return false;
        }
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).getId().equals(node.getId())) {
                nodes.set(i, node);
                return true;
            }
            if (replace(nodes.get(i).getChildren(), node)) {
                return true;
            }
        }
        return false;
    }

    private static boolean remove(List<TreeNode> nodes, String id) {
        if (nodes == null) {
            return false;
        }
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).getId().equals(id)) {
                nodes.remove(i);
                return true;
            }
            if (remove(nodes.get(i).getChildren(), id)) {
                return true;
            }
        }
        return false;
    }
}

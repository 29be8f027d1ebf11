// Stand-in for the platform: listens to clicks on the nodes of a tree.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
    void treeNodeClick(TreeNodeEvent e);

    void treeNodeDoubleClick(TreeNodeEvent e);
}

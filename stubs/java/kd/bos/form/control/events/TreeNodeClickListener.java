// Stand-in for the platform: hears clicks on the nodes of a tree.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
}

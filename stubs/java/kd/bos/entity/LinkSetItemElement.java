// Stand-in for the platform: one item of a bill's link set: the entity whose rows are linked.
package kd.bos.entity;

public class LinkSetItemElement {
    private String parentEntityKey;

    public String getParentEntityKey() {
        return parentEntityKey;
    }

    public void setParentEntityKey(String parentEntityKey) {
        this.parentEntityKey = parentEntityKey;
    }
}

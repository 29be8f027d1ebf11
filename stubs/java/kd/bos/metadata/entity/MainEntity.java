// Stand-in for the platform: the design of a bill's head entity, with its link set.
package kd.bos.metadata.entity;

public class MainEntity extends Entity<Object, Object> {
    private String pkId;
    private LinkSet linkSet;

    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    public LinkSet getLinkSet() {
        return linkSet;
    }

    public void setLinkSet(LinkSet linkSet) {
        this.linkSet = linkSet;
    }
}

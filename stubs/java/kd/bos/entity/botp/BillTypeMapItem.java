// Stand-in for the platform: one bill-type mapping row of a convert rule.
package kd.bos.entity.botp;

public class BillTypeMapItem {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

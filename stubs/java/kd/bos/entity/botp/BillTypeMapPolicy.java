// Stand-in for the platform: the bill-type map of a convert rule.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class BillTypeMapPolicy {
    private List<BillTypeMapItem> items = new ArrayList<>();

    public List<BillTypeMapItem> getItems() {
        return items;
    }

    public void setItems(List<BillTypeMapItem> items) {
        this.items = items;
    }
}

// Stand-in for the platform: an entity's link set: the entities whose rows the conversion links.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class LinkSet {
    private final List<LinkSetItem> items = new ArrayList<>();

    public List<LinkSetItem> getItems() {
        return items;
    }
}

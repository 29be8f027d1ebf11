// Stand-in for the platform's designer: the combo-items editor, with the shape its items are serialized in.
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboItemsEditPlugin {
    public static class ComboJsonSerializer {
        private List<ValueMapItem> items = new ArrayList<>();

        public List<ValueMapItem> getItems() {
            return items;
        }
    }
}

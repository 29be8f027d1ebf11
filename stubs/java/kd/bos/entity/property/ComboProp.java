// Stand-in for the platform: a combo field.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    /** a combo field holds the value of its item as text */
    @Override
    public Object toFieldValue(Object value) {
        return value == null ? null : value.toString();
    }
}

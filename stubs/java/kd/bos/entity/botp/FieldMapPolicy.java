// Stand-in for the platform: the field map of a convert rule.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class FieldMapPolicy {
    private List<FieldMapItem> fieldMaps = new ArrayList<>();

    public List<FieldMapItem> getFieldMaps() {
        return fieldMaps;
    }

    public void setFieldMaps(List<FieldMapItem> fieldMaps) {
        this.fieldMaps = fieldMaps;
    }
}

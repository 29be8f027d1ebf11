// Stand-in for the platform: a field of an entity type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {
    /** converts a value that the model is given into the value this field keeps */
    public Object toFieldValue(Object value) {
        return value;
    }
}

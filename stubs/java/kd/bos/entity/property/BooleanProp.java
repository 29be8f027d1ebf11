// Stand-in for the platform: a check-box field; a new data entity holds false.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;

public class BooleanProp extends FieldProp {
    @Override
    public Object newValue(DynamicObject owner) {
        return Boolean.FALSE;
    }

    @Override
    public Object toFieldValue(Object value) {
        return value == null ? Boolean.FALSE : value instanceof Boolean ? value : Boolean.valueOf(value.toString());
    }
}

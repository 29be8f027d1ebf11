// Stand-in for the platform: a check box field; false until set.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;

public class BooleanProp extends FieldProp {
    @Override
    public Object newValue(DynamicObject owner) {
        return Boolean.FALSE;
    }

    @Override
    public Object toFieldValue(Object value) {
        return value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value));
    }
}

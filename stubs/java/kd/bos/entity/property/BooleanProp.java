// Stand-in for the platform: a check-box field; a new data entity holds false.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;

public class BooleanProp extends FieldProp {
    @Override
    public Object newValue(DynamicObject owner) {
        return defaultValue;
    }

    @Override
    public Object toFieldValue(Object value) {
        return value == null ? Boolean.FALSE : value instanceof Boolean ? value : Boolean.valueOf(value.toString());
    }

    private Boolean defaultValue = Boolean.FALSE;

    /** the value a new row or form starts with */
    public void setDefaultValue(Boolean defaultValue) {
        this.defaultValue = defaultValue;
    }
}

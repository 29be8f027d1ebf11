// Stand-in for the platform: a field of an entity type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty implements IFieldHandle {
    /** converts a value that the model is given into the value this field keeps */
    public Object toFieldValue(Object value) {
        return value;
    }

    private boolean convertTote = true;
    private boolean visible = true;

    public boolean isConvertTote() {
        return convertTote;
    }

    public void setConvertTote(boolean convertTote) {
        this.convertTote = convertTote;
    }

    /** whether the form shows the field */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}

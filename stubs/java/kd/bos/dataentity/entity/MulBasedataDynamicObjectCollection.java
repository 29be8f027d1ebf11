// Stand-in for the platform: the value of a multi-select basedata field: one row per chosen object, under "fbasedataid".
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;

    public MulBasedataDynamicObjectCollection(DynamicObjectType dynamicObjectType, DynamicObject parent) {
        super(dynamicObjectType, parent);
    }
}

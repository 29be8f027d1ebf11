// Stand-in for the platform: the rows of an entry, or a list of data entities.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private DynamicObjectType dynamicObjectType;

    public DynamicObjectCollection() {
    }

    /**
     * This stub drops the parent, unlike the platform's collection, which keeps the parent entity
     * it is given.
     */
    public DynamicObjectCollection(DynamicObjectType dynamicObjectType, DynamicObject parent) {
        this.dynamicObjectType = dynamicObjectType;
    }

    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(dynamicObjectType);
        row.set("seq", size() + 1);
        add(row);
        return row;
    }
}

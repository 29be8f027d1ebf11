// Stand-in for the platform: a field that refers to several basedata objects: its rows hold each under "fbasedataid".
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends FieldProp {
    private static final String KEY_BASEDATA = "fbasedataid";
    private final BasedataProp basedataProp = new BasedataProp();
    private final DynamicObjectType itemType = new DynamicObjectType();

    public MulBasedataProp() {
        basedataProp.setName(KEY_BASEDATA);
        itemType.addProperty(basedataProp);
    }

    public String getBaseEntityId() {
        return basedataProp.getBaseEntityId();
    }

    public void setBaseEntityId(String baseEntityId) {
        basedataProp.setBaseEntityId(baseEntityId);
        itemType.setName(baseEntityId);
    }

    @Override
    public Object newValue(DynamicObject owner) {
        return new MulBasedataDynamicObjectCollection(itemType, owner);
    }

    @Override
    public Object toFieldValue(Object value) {
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(itemType, null);
        Collection<?> items = value instanceof Object[] ? Arrays.asList((Object[]) value)
                : value instanceof Collection ? (Collection<?>) value : null;
        if (items == null) {
            return rows;
        }
        for (Object item : items) {
            if (item instanceof DynamicObject && ((DynamicObject) item).getDynamicObjectType() == itemType) {
                rows.add((DynamicObject) item);
                continue;
            }
            Object basedata = basedataProp.toFieldValue(item);
            if (basedata != null) {
                rows.addNew().set(KEY_BASEDATA, basedata);
            }
        }
        return rows;
    }
}

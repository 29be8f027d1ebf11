// Stand-in for the platform: fills the basedata that data entities refer to by id with the objects from the store.
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class BusinessDataReader {
    /**
     * The type argument is ignored here. Each entity's own type drives the fill, with basedata
     * values set through toFieldValue instead of being read from a store.
     */
    public static void loadRefence(Object[] dataEntities, IDataEntityType type) {
        for (Object dataEntity : dataEntities) {
            fill((DynamicObject) dataEntity);
        }
    }

    private static void fill(DynamicObject dataEntity) {
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            Object value = dataEntity.get(property.getName());
            if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
                dataEntity.set(property.getName(), ((BasedataProp) property).toFieldValue(value));
            } else if (property instanceof EntryProp && value != null) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    fill(row);
                }
            }
        }
    }
}

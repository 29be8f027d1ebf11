// Stand-in for the platform: the data entities of bills, by the entity (head or entry) they belong to.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class ExtendedDataEntitySet {
    private final Map<String, List<ExtendedDataEntity>> byEntity = new HashMap<>();

    public void Parse(DynamicObject[] dataEntities, MainEntityType type) {
        for (DynamicObject dataEntity : dataEntities) {
            add(dataEntity);
        }
    }

    private void add(DynamicObject dataEntity) {
        byEntity.computeIfAbsent(dataEntity.getDataEntityType().getName(), k -> new ArrayList<>()).add(new ExtendedDataEntity(dataEntity));
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                for (DynamicObject row : dataEntity.getDynamicObjectCollection(property.getName())) {
                    add(row);
                }
            }
        }
    }

    /** the parsed data entities of the entity, null if none */
    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        List<ExtendedDataEntity> found = byEntity.get(entityKey);
        return found == null ? null : found.toArray(new ExtendedDataEntity[0]);
    }
}

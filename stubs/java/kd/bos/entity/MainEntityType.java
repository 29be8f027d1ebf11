// Stand-in for the platform: the head entity type of a bill or a form.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
    public MainEntityType(String name) {
        super(name);
    }

    /** this entity and its entries (and theirs), in order, by name */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        addEntities(this, entities);
        return entities;
    }

    private static void addEntities(EntityType entity, Map<String, EntityType> entities) {
        entities.put(entity.getName(), entity);
        for (IDataEntityProperty property : entity.getProperties()) {
            if (property instanceof EntryProp) {
                addEntities(((EntryProp) property).getDynamicCollectionItemPropertyType(), entities);
            }
        }
    }

    private String bizAppNumber;

    /** the field of any entity of the bill with this name, null if none */
    public IDataEntityProperty findProperty(String name) {
        return getAllFields().get(name);
    }

    /** the fields of all the bill's entities, by name */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (EntityType entity : getAllEntities().values()) {
            fields.putAll(entity.getFields());
        }
        return fields;
    }

    public String getBizAppNumber() {
        return bizAppNumber;
    }
}

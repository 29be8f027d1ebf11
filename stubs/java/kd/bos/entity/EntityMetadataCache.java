// Stand-in for the platform: the entity types, as registered or as the form definitions on the class path declare them.
package kd.bos.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.mvc.FormDefinition;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String entityNumber) {
        MainEntityType type = TYPES.get(entityNumber);
        if (type == null) {
            FormDefinition definition = FormDefinition.load(entityNumber);
            if (definition == null) {
                return null;
            }
            type = definition.getEntityType();
            TYPES.put(entityNumber, type);
        }
        return type;
    }

    /** the entity's type with the given properties; the stand-in gives the whole type */
    public static DynamicObjectType getSubDataEntityType(String entityNumber, Collection<String> properties) {
        return getDataEntityType(entityNumber);
    }

    /** the entity's net-control groups with their operations; null if it has none */
    public static Map<String, java.util.List<Map<String, Object>>> getDataEntityNetCtrlOperate(String entityNumber) {
        FormDefinition definition = FormDefinition.load(entityNumber);
        return definition == null ? null : definition.getNetCtrlOperate();
    }
}

// Stand-in for the platform: the business data, kept in memory by entity and id; loads give copies.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();

    private static synchronized Map<Object, DynamicObject> table(String entityName) {
        return STORE.computeIfAbsent(entityName, k -> new LinkedHashMap<>());
    }

    /** saves the entities, giving an id to those that have none */
    public static synchronized void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            Object pk = dataEntity.getPkValue();
            if (pk == null || Long.valueOf(0L).equals(pk)) {
                pk = DBServiceHelper.genGlobalLongId();
                dataEntity.set("id", pk);
            }
            table(dataEntity.getDataEntityType().getName()).put(pk, dataEntity);
        }
    }

    public static synchronized Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        Map<Object, DynamicObject> table = table(type.getName());
        for (Object pk : pks) {
            DynamicObject dataEntity = table.get(pk);
            if (dataEntity == null && pk instanceof String && ((String) pk).matches("\\d+")) {
                dataEntity = table.get(Long.valueOf((String) pk));
            } else if (dataEntity == null && pk instanceof Integer) {
                dataEntity = table.get(((Integer) pk).longValue());
            }
            if (dataEntity != null) {
                result.put(pk, dataEntity.copy());
            }
        }
        return result;
    }

    /**
     * The selectProperties argument is ignored in this stub, so each returned copy carries every
     * property; the platform's load fills only the listed properties.
     */
    public static synchronized DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject dataEntity : table(entityName).values()) {
            if (QFilter.matchesAll(filters, dataEntity)) {
                result.add(dataEntity.copy());
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static synchronized DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return loadFromCache(pks, type).values().toArray(new DynamicObject[0]);
    }

    /** fills the basedata of the entities (head and entry rows) with the stored records they reference */
    public static void loadRefence(Object[] dataEntities, kd.bos.dataentity.metadata.IDataEntityType type) {
        for (Object dataEntity : dataEntities) {
            loadRefence((DynamicObject) dataEntity);
        }
    }

    private static void loadRefence(DynamicObject dataEntity) {
        for (kd.bos.dataentity.metadata.IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            Object value = dataEntity.get(property.getName());
            if (property instanceof kd.bos.entity.property.BasedataProp && value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                DynamicObject stored = loadFromCache(new Object[]{ref.getPkValue()}, ref.getDataEntityType()).get(ref.getPkValue());
                dataEntity.set(property.getName(), stored != null ? stored : ref);
            } else if (value instanceof kd.bos.dataentity.entity.DynamicObjectCollection) {
                for (DynamicObject row : (kd.bos.dataentity.entity.DynamicObjectCollection) value) {
                    loadRefence(row);
                }
            }
        }
    }
}

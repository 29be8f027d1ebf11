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

    public static synchronized DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject dataEntity : table(entityName).values()) {
            if (QFilter.matchesAll(filters, dataEntity)) {
                result.add(dataEntity.copy());
            }
        }
        return result.toArray(new DynamicObject[0]);
    }
}

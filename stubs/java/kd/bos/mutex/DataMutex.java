// Stand-in for the platform: locks on data objects, so that two conversions do not take the same source bill at once.
package kd.bos.mutex;

import java.util.HashSet;
import java.util.Set;

public class DataMutex implements java.io.Closeable {
    private static final Set<String> LOCKS = new HashSet<>();

    public static DataMutex create() {
        return new DataMutex();
    }

    /** locks the object for the operation; false if it is locked already */
    public boolean require(String dataObjId, String entityKey, String operationKey) {
        synchronized (LOCKS) {
            return LOCKS.add(key(entityKey, dataObjId, operationKey));
        }
    }

    public boolean release(String dataObjId, String entityKey, String operationKey) {
        synchronized (LOCKS) {
            OWNERS.remove(key(entityKey, dataObjId, operationKey));
            return LOCKS.remove(key(entityKey, dataObjId, operationKey));
        }
    }

    /** the owner (user) of each lock taken by batchrequire; the same user may take its own lock again */
    private static final java.util.Map<String, Long> OWNERS = new java.util.HashMap<>();

    /** locks each object (maps of dataObjId, entityKey, operationKey, ...); gives, by object id, whether its lock was got */
    public java.util.Map<String, Boolean> batchrequire(java.util.List<java.util.Map<String, Object>> requires) {
        long user = kd.bos.context.RequestContext.get().getCurrUserId();
        java.util.Map<String, Boolean> results = new java.util.LinkedHashMap<>();
        synchronized (LOCKS) {
            for (java.util.Map<String, Object> require : requires) {
                String key = key(require.get("entityKey"), require.get("dataObjId"), require.get("operationKey"));
                boolean got = LOCKS.add(key) || Long.valueOf(user).equals(OWNERS.get(key));
                if (got) {
                    OWNERS.put(key, user);
                }
                results.put((String) require.get("dataObjId"), got);
            }
        }
        return results;
    }

    @Override
    public void close() throws java.io.IOException {
        // the stand-in holds no connection to the lock service
    }

    /** a lock's key: the entity, the object and the operation */
    static String key(Object entityKey, Object dataObjId, Object operationKey) {
        return entityKey + "/" + dataObjId + "/" + operationKey;
    }
}

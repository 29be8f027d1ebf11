// Stand-in for the platform: locks on data objects, so that two conversions do not take the same source bill at once.
package kd.bos.mutex;

import java.util.HashSet;
import java.util.Set;

public class DataMutex {
    private static final Set<String> LOCKS = new HashSet<>();

    public static DataMutex create() {
        return new DataMutex();
    }

    /** locks the object for the operation; false if it is locked already */
    public boolean require(String dataObjId, String entityKey, String operationKey) {
        synchronized (LOCKS) {
            return LOCKS.add(entityKey + "/" + dataObjId + "/" + operationKey);
        }
    }

    public boolean release(String dataObjId, String entityKey, String operationKey) {
        synchronized (LOCKS) {
            return LOCKS.remove(entityKey + "/" + dataObjId + "/" + operationKey);
        }
    }
}

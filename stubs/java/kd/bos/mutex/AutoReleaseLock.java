// Stand-in for the platform: the locks registered to be freed when the current page closes.
package kd.bos.mutex;

import java.util.ArrayList;
import java.util.List;

public class AutoReleaseLock {
    private static final List<String> REGISTERED = new ArrayList<>();

    public static AutoReleaseLock create() {
        return new AutoReleaseLock();
    }

    public void register(String dataObjId, String entityKey, String operationKey) {
        synchronized (REGISTERED) {
            REGISTERED.add(DataMutex.key(entityKey, dataObjId, operationKey));
        }
    }
}

// Stand-in for the platform: the bill parameters, kept in memory by entity.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

public class SystemParamServiceHelper {
    private static final Map<String, Map<String, Object>> BILL_PARAMETERS = new HashMap<>();

    public static synchronized Map<String, Object> loadBillParameterObjectFromCache(String entityNumber) {
        return new HashMap<>(BILL_PARAMETERS.getOrDefault(entityNumber, new HashMap<>()));
    }

    /** saves a bill's parameters (as the bill parameter form would) */
    public static synchronized void saveBillParameter(String entityNumber, Map<String, Object> parameters) {
        BILL_PARAMETERS.put(entityNumber, new HashMap<>(parameters));
    }

    /** one bill parameter, null if it was never saved */
    public static synchronized Object getBillParameter(String entityNumber, String key) {
        return BILL_PARAMETERS.getOrDefault(entityNumber, new HashMap<>()).get(key);
    }
}

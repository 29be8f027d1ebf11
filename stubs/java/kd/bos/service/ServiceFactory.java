// Stand-in for the platform: the platform's services by interface; the log keeps its entries in memory.
package kd.bos.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;

public class ServiceFactory {
    private static final List<AppLogInfo> LOGS = new ArrayList<>();
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(ILogService.class, (ILogService) LOGS::add);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        return (T) SERVICES.get(serviceClass);
    }

    /** the entries the log service was given, in order */
    public static List<AppLogInfo> getLogs() {
        return LOGS;
    }
}

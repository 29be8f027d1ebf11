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
        SERVICES.put(kd.bos.service.metadata.MetadataLogService.class, new MetaLogs());
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        return (T) SERVICES.get(serviceClass);
    }

    /** the entries the log service was given, in order */
    public static List<AppLogInfo> getLogs() {
        return LOGS;
    }

    /** the metadata log: its entries by metadata id, in memory */
    private static class MetaLogs implements kd.bos.service.metadata.MetadataLogService {
        private final Map<String, List<String>> entries = new HashMap<>();

        public synchronized List<String> queryMetaIds(List<String> metaIds) {
            List<String> logged = new ArrayList<>();
            for (String metaId : metaIds) {
                if (entries.containsKey(metaId)) {
                    logged.add(metaId);
                }
            }
            return logged;
        }

        public synchronized void addBotpMetaLog(String metaId, String metaNumber, String xml, int logType, long logId,
                                                String bizAppId, String remark) {
            entries.computeIfAbsent(metaId, k -> new ArrayList<>()).add(logType + " " + metaNumber + " " + remark);
        }
    }
}

// Stand-in for the platform: the application log service.
package kd.bos.log.api;

public interface ILogService {
    void addLog(AppLogInfo logInfo);

    default void addBatchLog(java.util.List<AppLogInfo> logInfos) {
        for (AppLogInfo logInfo : logInfos) {
            addLog(logInfo);
        }
    }
}

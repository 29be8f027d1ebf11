// Stand-in for the platform: the arguments and results of background conversions, by task id, in memory.
package kd.bos.entity.botp.runtime;

import java.util.HashMap;
import java.util.Map;

public class ConvertOpProgressCache {
    private static final Map<String, String> ARGS = new HashMap<>();
    private static final Map<String, ConvertOperationResult> RESULTS = new HashMap<>();

    public static synchronized void setConvertArgs(String taskId, String argsJson) {
        ARGS.put(taskId, argsJson);
    }

    public static synchronized String getConvertArgs(String taskId) {
        return ARGS.get(taskId);
    }

    public static synchronized void setCacheOperateResult(String taskId, ConvertOperationResult result) {
        RESULTS.put(taskId, result);
    }

    public static synchronized ConvertOperationResult getCacheOperateResult(String taskId) {
        return RESULTS.get(taskId);
    }

    public static synchronized void clearCache(String taskId) {
        ARGS.remove(taskId);
        RESULTS.remove(taskId);
    }
}

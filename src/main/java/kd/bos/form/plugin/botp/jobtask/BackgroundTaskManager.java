/*
 * Runs a push with auto-save away from the request thread. dispatchBackgroundTask gives the args a
 * task id, stores them as JSON in the progress cache under that id, and records the id in the
 * calling page's cache. It then hands a PushBigDataExecuter to a pool of five threads shared by
 * every instance.
 */
package kd.bos.form.plugin.botp.jobtask;

import java.util.UUID;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.form.IFormView;
import kd.bos.form.operate.botp.PushBigDataExecuter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * 后台执行下推（并保存）：在平台线程池中执行，结果按任务标识缓存
 */
public class BackgroundTaskManager {

    /**
     * 发起页面缓存中的后台任务标识
     */
    public static final String CACHEKEY_TASKID = "botp_backgroundtaskid";

    /**
     * Static, so every page and every instance submits to this one pool.
     */
    private static ThreadPool threadPool = ThreadPools.newFixedThreadPool("BackgroundTaskManager", 5);

    private final IFormView view;

    private BackgroundTaskManager(IFormView view) {
        this.view = view;
    }

    public static BackgroundTaskManager newInstance(IFormView view) {
        return new BackgroundTaskManager(view);
    }

    public void dispatchBackgroundTask(PushArgs args) {
        if (StringUtils.isBlank(args.getTaskId())) {
            args.setTaskId(UUID.randomUUID().toString());
        }
        args.setAutoSave(true);
        // Cached after the task id and auto-save flag are set, so the cached copy matches what the
        // executor receives.
        ConvertOpProgressCache.setConvertArgs(args.getTaskId(), SerializationUtils.toJsonString(args));
        view.getPageCache().put(CACHEKEY_TASKID, args.getTaskId());
        threadPool.execute(new PushBigDataExecuter(args));
    }
}

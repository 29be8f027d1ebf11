// Stand-in for the platform: runs a big push (with save) and keeps its result under the task id.
package kd.bos.form.operate.botp;

import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

public class PushBigDataExecuter implements Runnable {
    private final PushArgs args;

    public PushBigDataExecuter(PushArgs args) {
        this.args = args;
    }

    public void run() {
        args.setAutoSave(true);
        ConvertOpProgressCache.setCacheOperateResult(args.getTaskId(), ConvertServiceHelper.push(args));
    }
}

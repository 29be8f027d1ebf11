/*
 * Opens the progress form for a large push as a child of the given view, passing the push task's
 * id as a custom parameter and attaching the caller's close callback.
 */
package kd.bos.form.plugin.botp;

import java.util.UUID;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * 大单下推的进度界面
 */
public class ConvertProgressEdit {

    public static final String FORMID_CONVERTPROGRESS = "botp_convertprogress";

    public static final String CUSTPARAM_TASKID = "taskid";

    /**
     * 打开下推进度界面；下推任务的标识记入参数（关闭时回传给回调）
     */
    public static void showConvertProgressForm(IFormView view, PushArgs args, CloseCallBack closeCallBack) {
        if (StringUtils.isBlank(args.getTaskId())) {
            // The new random id is written back into args, so the push itself and the progress
            // form work with the same task id.
            args.setTaskId(UUID.randomUUID().toString());
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMID_CONVERTPROGRESS);
        showParameter.setCustomParam(CUSTPARAM_TASKID, args.getTaskId());
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }
}

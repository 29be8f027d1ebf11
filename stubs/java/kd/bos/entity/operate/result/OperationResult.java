// Stand-in for the platform: what an operation did: the bills it succeeded on, its message and its errors.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success;
    private String message;
    private boolean showMessage = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<String> allErrorOrValidateInfo = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /** the errors and validation failures, one line each */
    public List<String> getAllErrorOrValidateInfo() {
        return allErrorOrValidateInfo;
    }

    /** an interaction the operation waits for the user to answer; the stand-in's operations ask none */
    public Object getInteractionContext() {
        return null;
    }
}

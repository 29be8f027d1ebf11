// Stand-in for the platform: how one source bill fared in a conversion.
package kd.bos.entity.botp.runtime;

public class SourceBillReport {
    private Object billId;
    private String billNo;
    private boolean fullSuccess;
    private String failMessage;

    public SourceBillReport(Object billId, String billNo, boolean fullSuccess, String failMessage) {
        this.billId = billId;
        this.billNo = billNo;
        this.fullSuccess = fullSuccess;
        this.failMessage = failMessage;
    }

    public Object getBillId() {
        return billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public boolean isFullSuccess() {
        return fullSuccess;
    }

    public String getFailMessage() {
        return failMessage;
    }
}

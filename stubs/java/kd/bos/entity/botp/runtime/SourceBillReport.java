// Stand-in for the platform: how one source bill fared in a conversion.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class SourceBillReport {
    private Object billId;
    private String billNo;
    private boolean fullSuccess;
    private String failMessage;

    public SourceBillReport() {
    }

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

    private final List<SourceRowReport> linkEntityRowReports = new ArrayList<>();

    /** the bill's failures: its message, if it failed */
    public List<String> getFailMessages() {
        List<String> messages = new ArrayList<>();
        if (failMessage != null) {
            messages.add(failMessage);
        }
        return messages;
    }

    /** how the bill's entry rows fared */
    public List<SourceRowReport> getLinkEntityRowReports() {
        return linkEntityRowReports;
    }

    public void setBillId(Object billId) {
        this.billId = billId;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setFullSuccess(boolean fullSuccess) {
        this.fullSuccess = fullSuccess;
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }
}

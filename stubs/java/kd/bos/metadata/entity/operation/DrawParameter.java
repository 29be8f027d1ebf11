// Stand-in for the platform: the parameters of a draw operation.
package kd.bos.metadata.entity.operation;

public class DrawParameter {
    private boolean hideDrawForm;
    private String sourceBill;
    private String ruleId;
    private String clearEntrys;
    private boolean duplicateRemove;
    private boolean duplicateEntryRemove;

    public boolean isHideDrawForm() {
        return hideDrawForm;
    }

    public void setHideDrawForm(boolean hideDrawForm) {
        this.hideDrawForm = hideDrawForm;
    }

    public String getSourceBill() {
        return sourceBill;
    }

    public void setSourceBill(String sourceBill) {
        this.sourceBill = sourceBill;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getClearEntrys() {
        return clearEntrys;
    }

    public void setClearEntrys(String clearEntrys) {
        this.clearEntrys = clearEntrys;
    }

    public boolean isDuplicateRemove() {
        return duplicateRemove;
    }

    public void setDuplicateRemove(boolean duplicateRemove) {
        this.duplicateRemove = duplicateRemove;
    }

    public boolean isDuplicateEntryRemove() {
        return duplicateEntryRemove;
    }

    public void setDuplicateEntryRemove(boolean duplicateEntryRemove) {
        this.duplicateEntryRemove = duplicateEntryRemove;
    }
}

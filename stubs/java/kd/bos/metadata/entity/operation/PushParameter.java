// Stand-in for the platform: the parameters of a push operation, with the cross-tenant ones.
package kd.bos.metadata.entity.operation;

public class PushParameter {
    private boolean hidePushForm;
    private String targetBill;
    private String ruleId;
    private boolean hasRight;
    private boolean mustSelectRule;
    private String ctControlfield;
    private String targetTenantCode;
    private String targetAccountId;
    private String ctTargetBill;
    private String syncType;
    private String ctRuleId;
    private boolean ctHidePushForm;

    public boolean getHidePushForm() {
        return hidePushForm;
    }

    public void setHidePushForm(boolean hidePushForm) {
        this.hidePushForm = hidePushForm;
    }

    public String getTargetBill() {
        return targetBill;
    }

    public void setTargetBill(String targetBill) {
        this.targetBill = targetBill;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public boolean isMustSelectRule() {
        return mustSelectRule;
    }

    public void setMustSelectRule(boolean mustSelectRule) {
        this.mustSelectRule = mustSelectRule;
    }

    public String getCtControlfield() {
        return ctControlfield;
    }

    public void setCtControlfield(String ctControlfield) {
        this.ctControlfield = ctControlfield;
    }

    public String getTargetTenantCode() {
        return targetTenantCode;
    }

    public void setTargetTenantCode(String targetTenantCode) {
        this.targetTenantCode = targetTenantCode;
    }

    public String getTargetAccountId() {
        return targetAccountId;
    }

    public void setTargetAccountId(String targetAccountId) {
        this.targetAccountId = targetAccountId;
    }

    public String getCtTargetBill() {
        return ctTargetBill;
    }

    public void setCtTargetBill(String ctTargetBill) {
        this.ctTargetBill = ctTargetBill;
    }

    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    public String getCtRuleId() {
        return ctRuleId;
    }

    public void setCtRuleId(String ctRuleId) {
        this.ctRuleId = ctRuleId;
    }

    public boolean getCtHidePushForm() {
        return ctHidePushForm;
    }

    public void setCtHidePushForm(boolean ctHidePushForm) {
        this.ctHidePushForm = ctHidePushForm;
    }
}

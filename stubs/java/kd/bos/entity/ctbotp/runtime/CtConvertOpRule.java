// Stand-in for the platform: a cross-tenant convert rule and its sync type.
package kd.bos.entity.ctbotp.runtime;

public class CtConvertOpRule {
    private String ruleId;
    private String ruleName;
    private String syncType;

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }
}

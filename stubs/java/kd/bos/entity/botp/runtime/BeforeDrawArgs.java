// Stand-in for the platform: the arguments of the step before a draw: which source bill and rule, into which open bill.
package kd.bos.entity.botp.runtime;

import java.util.HashMap;
import java.util.Map;

public class BeforeDrawArgs {
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private String targetPageId;
    private String ruleId;
    private boolean duplicateRemove;
    private boolean duplicateEntryRemove;
    private final Map<String, Object> customParams = new HashMap<>();

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    public void setTargetPageId(String targetPageId) {
        this.targetPageId = targetPageId;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setDuplicateRemove(Boolean duplicateRemove) {
        this.duplicateRemove = Boolean.TRUE.equals(duplicateRemove);
    }

    public void setDuplicateEntryRemove(Boolean duplicateEntryRemove) {
        this.duplicateEntryRemove = Boolean.TRUE.equals(duplicateEntryRemove);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}

// Stand-in for the platform: a convert rule as the convert dialog lists it.
package kd.bos.entity.botp.runtime;

public class ConvertOpRule {
    private String ruleId;
    private String ruleName;
    private boolean visibled = true;

    public ConvertOpRule() {
    }

    public ConvertOpRule(String ruleId, String ruleName) {
        this.ruleId = ruleId;
        this.ruleName = ruleName;
    }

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

    public boolean isVisibled() {
        return visibled;
    }

    public void setVisibled(boolean visibled) {
        this.visibled = visibled;
    }

    private boolean visibledCtrl;
    private boolean drawVisibled;

    /** whether the rule's visibility is set apart for draw (drawVisibled) */
    public boolean isVisibledCtrl() {
        return visibledCtrl;
    }

    public void setVisibledCtrl(boolean visibledCtrl) {
        this.visibledCtrl = visibledCtrl;
    }

    public boolean isDrawVisibled() {
        return drawVisibled;
    }

    public void setDrawVisibled(boolean drawVisibled) {
        this.drawVisibled = drawVisibled;
    }
}

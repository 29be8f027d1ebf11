// Stand-in for the platform: the business rules of a convert rule.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class BizRulePolicy {
    private List<CRBizRuleElement> actions = new ArrayList<>();

    public List<CRBizRuleElement> getActions() {
        return actions;
    }

    public void setActions(List<CRBizRuleElement> actions) {
        this.actions = actions;
    }
}

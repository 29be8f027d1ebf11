// Stand-in for the platform: the data-range policy of a convert rule.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class FilterPolicy {
    private CRCondition condition = new CRCondition();

    private List<CRCondition> conditionList = new ArrayList<>();

    public CRCondition getCondition() {
        return condition;
    }

    public void setCondition(CRCondition condition) {
        this.condition = condition;
    }

    public List<CRCondition> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<CRCondition> conditionList) {
        this.conditionList = conditionList;
    }

    private boolean advCondition;

    public boolean getAdvCondition() {
        return advCondition;
    }

    public void setAdvCondition(boolean advCondition) {
        this.advCondition = advCondition;
    }
}

// Stand-in for the platform: a business rule of a convert rule.
package kd.bos.entity.botp;

public class CRBizRuleElement {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

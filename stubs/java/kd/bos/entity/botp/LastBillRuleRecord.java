// Stand-in for the platform: the bill and rule a user last chose for a push or draw of a bill.
package kd.bos.entity.botp;

public class LastBillRuleRecord {
    private final long userId;
    private final String entityNumber;
    private final String opType;
    private String bill;
    private String rule;

    public LastBillRuleRecord(long userId, String entityNumber, String opType) {
        this.userId = userId;
        this.entityNumber = entityNumber;
        this.opType = opType;
    }

    public long getUserId() {
        return userId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getOpType() {
        return opType;
    }

    public String getBill() {
        return bill;
    }

    public void setBill(String bill) {
        this.bill = bill;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public LastBillRuleRecord copy() {
        LastBillRuleRecord copy = new LastBillRuleRecord(userId, entityNumber, opType);
        copy.bill = bill;
        copy.rule = rule;
        return copy;
    }
}

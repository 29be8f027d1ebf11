// Stand-in for the platform: a bill of a cross-tenant partner that a bill converts to, with its rules.
package kd.bos.entity.ctbotp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ctbotp.runtime.CtConvertOpRule;

public class CtConvertBill {
    private String entityNumber;
    private String entityName;
    private List<CtConvertOpRule> rules = new ArrayList<>();

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<CtConvertOpRule> getRules() {
        return rules;
    }

    public void setRules(List<CtConvertOpRule> rules) {
        this.rules = rules;
    }
}

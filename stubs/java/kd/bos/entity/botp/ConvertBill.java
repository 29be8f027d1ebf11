// Stand-in for the platform: a bill that a bill converts to or from, with the rules between them.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.runtime.ConvertOpRule;

public class ConvertBill {
    private String entityNumber;
    private final List<ConvertOpRule> rules = new ArrayList<>();

    public ConvertBill() {
    }

    public ConvertBill(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<ConvertOpRule> getRules() {
        return rules;
    }
}

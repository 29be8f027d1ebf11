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

    private String entityName;
    private String tenantId;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /** the tenant that holds the bill when it is a third party's; blank for the current tenant's own bills */
    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}

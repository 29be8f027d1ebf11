// Stand-in for the platform: the arguments for the orgs a push may create its target bills in.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class GetTargetOptionalOrgsArgs {
    private String appId;
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private final List<String> ruleIds = new ArrayList<>();
    private String ruleId;
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private String targetTenantId;

    public void setAppId(String appId) {
        this.appId = appId;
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

    public List<String> getRuleIds() {
        return ruleIds;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    public void setTargetTenantId(String targetTenantId) {
        this.targetTenantId = targetTenantId;
    }
}

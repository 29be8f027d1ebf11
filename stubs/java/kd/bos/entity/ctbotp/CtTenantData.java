// Stand-in for the platform: a tenant that the current one converts bills to across tenants, with its data centers by number.
package kd.bos.entity.ctbotp;

import java.util.LinkedHashMap;
import java.util.Map;

public class CtTenantData {
    private String tenantNumber;
    private String tenantName;
    private Map<String, CtDataCenter> dataCenter = new LinkedHashMap<>();

    public String getTenantNumber() {
        return tenantNumber;
    }

    public void setTenantNumber(String tenantNumber) {
        this.tenantNumber = tenantNumber;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public Map<String, CtDataCenter> getDataCenter() {
        return dataCenter;
    }

    public void setDataCenter(Map<String, CtDataCenter> dataCenter) {
        this.dataCenter = dataCenter;
    }
}

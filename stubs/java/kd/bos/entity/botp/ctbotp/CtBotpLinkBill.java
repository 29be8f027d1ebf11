// Stand-in for the platform: a link between bills of two tenants: the source and the target bill, each with its tenant, account, entity and name.
package kd.bos.entity.botp.ctbotp;

import java.io.Serializable;

public class CtBotpLinkBill implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private String sTenantCode;
    private String sAccountId;
    private String sEntityKey;
    private String sEntityName;
    private String tTenantCode;
    private String tAccountId;
    private String tEntityKey;
    private String tEntityName;

    /** the linked bill of the other tenant */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getsTenantCode() {
        return sTenantCode;
    }

    public String getsAccountId() {
        return sAccountId;
    }

    public String getsEntityKey() {
        return sEntityKey;
    }

    public String getsEntityName() {
        return sEntityName;
    }

    public void setSource(String tenantCode, String accountId, String entityKey, String entityName) {
        this.sTenantCode = tenantCode;
        this.sAccountId = accountId;
        this.sEntityKey = entityKey;
        this.sEntityName = entityName;
    }

    public String gettTenantCode() {
        return tTenantCode;
    }

    public String gettAccountId() {
        return tAccountId;
    }

    public String gettEntityKey() {
        return tEntityKey;
    }

    public String gettEntityName() {
        return tEntityName;
    }

    public void setTarget(String tenantCode, String accountId, String entityKey, String entityName) {
        this.tTenantCode = tenantCode;
        this.tAccountId = accountId;
        this.tEntityKey = entityKey;
        this.tEntityName = entityName;
    }
}

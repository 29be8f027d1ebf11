// Stand-in for the platform: an entry of the application log.
package kd.bos.log.api;

import java.util.Date;

public class AppLogInfo {
    private long userID;
    private long orgID;
    private String bizAppID;
    private String bizObjID;
    private Date opTime;
    private String clientType;
    private String clientName;
    private String clientIP;
    private String opName;
    private String opDescription;
    private String accountId;
    private String tenantId;
    private String language;

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public void setOrgID(long orgID) {
        this.orgID = orgID;
    }

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public void setOpTime(Date opTime) {
        this.opTime = opTime;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public String getOpName() {
        return opName;
    }

    protected void setOpNameText(String opName) {
        this.opName = opName;
    }

    public String getOpDescription() {
        return opDescription;
    }

    protected void setOpDescriptionText(String opDescription) {
        this.opDescription = opDescription;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getBizObjID() {
        return bizObjID;
    }
}

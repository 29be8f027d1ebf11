// Stand-in for the platform: the context of the current request: the example's user, org, client and account.
package kd.bos.context;

public class RequestContext {
    /**
     * One shared instance with fixed example values for every caller, unlike the platform, where
     * the context describes the current request.
     */
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId = 1L;
    private long orgId = 100000L;
    private String client = "web";
    private String loginIP = "127.0.0.1";
    private String accountId = "demo_account";
    private String tenantId = "demo_tenant";

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getClient() {
        return client;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public kd.bos.lang.Lang getLang() {
        return kd.bos.lang.Lang.get();
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }
}

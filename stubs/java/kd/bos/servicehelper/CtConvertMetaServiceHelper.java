// Stand-in for the platform: the cross-tenant conversion's partners, kept in memory by tenant, account and source bill.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ctbotp.CtTenantData;

public class CtConvertMetaServiceHelper {
    private static final Map<String, List<CtTenantData>> TENANT_DATAS = new HashMap<>();

    /** registers a partner tenant that the bill of this tenant and account converts to */
    public static synchronized void saveTenantData(String tenantId, String accountId, String entityNumber, CtTenantData tenantData) {
        TENANT_DATAS.computeIfAbsent(tenantId + "/" + accountId + "/" + entityNumber, k -> new ArrayList<>()).add(tenantData);
    }

    /** the partner tenants that the bill of this tenant and account converts to */
    public static synchronized List<CtTenantData> loadTenantDatas(String tenantId, String accountId, String entityNumber) {
        return new ArrayList<>(TENANT_DATAS.getOrDefault(tenantId + "/" + accountId + "/" + entityNumber, new ArrayList<>()));
    }
}

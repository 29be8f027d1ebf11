// Stand-in for the platform: the permission service: the permission items granted to users, per application, as the example grants them.
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;

public class PermissionServiceHelper {
    private static final Set<String> GRANTS = new HashSet<>();

    public static synchronized boolean hasPermission(long userId, String appId, String permItemId) {
        return GRANTS.contains(userId + "/" + appId + "/" + permItemId);
    }

    public static synchronized void grant(long userId, String appId, String permItemId) {
        GRANTS.add(userId + "/" + appId + "/" + permItemId);
    }
}

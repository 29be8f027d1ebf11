// Stand-in for the platform: the applications, by number, as registered with the stand-in.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public class AppMetadataCache {
    private static final Map<String, AppInfo> APPS = new HashMap<>();

    public static synchronized AppInfo getAppInfo(String number) {
        return APPS.get(number);
    }

    public static AppInfo getAppInfoByNumber(String number) {
        return getAppInfo(number);
    }
}

// Stand-in for the platform: reads applications: the id of an application number.
package kd.bos.metadata.devportal;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;

public class AppReader {
    public static String getAppIdByNumber(String number) {
        AppInfo app = AppMetadataCache.getAppInfo(number);
        return app == null ? null : app.getId();
    }
}

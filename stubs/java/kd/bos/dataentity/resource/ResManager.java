// Stand-in for the platform: multilingual texts: the text as the code gives it.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {
    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        return args == null || args.length == 0 ? description : String.format(description, args);
    }

    public static kd.bos.dataentity.entity.LocaleString getLocaleString(String description, String resourceId, String systemType) {
        return new kd.bos.dataentity.entity.LocaleString(loadKDString(description, resourceId, systemType));
    }
}

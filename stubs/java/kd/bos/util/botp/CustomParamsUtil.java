// Stand-in for the platform: the conversion's custom parameters, set as system properties.
package kd.bos.util.botp;

public class CustomParamsUtil {
    public static boolean getBooleanCusParams(String key) {
        return Boolean.parseBoolean(System.getProperty(key));
    }
}

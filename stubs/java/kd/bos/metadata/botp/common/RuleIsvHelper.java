// Stand-in for the platform: the ISV (developer) the current user develops as; the example sets it.
package kd.bos.metadata.botp.common;

public class RuleIsvHelper {
    private static String userIsv = "kingdee";

    public static String getUserIsv() {
        return userIsv;
    }
}

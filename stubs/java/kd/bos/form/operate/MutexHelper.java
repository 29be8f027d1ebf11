// Stand-in for the platform: the data-mutex settings: intent locks are on when the system property kd.bos.mutex.intentlocks says so.
package kd.bos.form.operate;

public class MutexHelper {
    public static boolean isOpenIntentLocks() {
        return Boolean.getBoolean("kd.bos.mutex.intentlocks");
    }
}

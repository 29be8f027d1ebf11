// Stand-in for the platform: ids from a counter.
package kd.bos.servicehelper;

import java.util.concurrent.atomic.AtomicLong;

public class DBServiceHelper {
    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

    public static long genGlobalLongId() {
        return NEXT_ID.incrementAndGet();
    }

    public static String genStringId() {
        return String.valueOf(genGlobalLongId());
    }
}

// Stand-in for the platform: makes push arguments.
package kd.bos.entity.botp.runtime.args;

import kd.bos.entity.botp.runtime.PushArgs;

public class PushArgsFactory {
    public static PushArgs newInstances() {
        return new PushArgs();
    }
}

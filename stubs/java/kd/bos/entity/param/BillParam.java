// Stand-in for the platform: a bill's parameters as an object.
package kd.bos.entity.param;

import java.util.HashMap;
import java.util.Map;

public class BillParam {
    private final Map<String, Object> values;

    public BillParam(Map<String, Object> values) {
        this.values = values;
    }

    /** the mobile F7 list settings, under "mobilelistf7config" */
    public MobileListF7Config getMobileListF7Config() {
        Object config = values.get("mobilelistf7config");
        return new MobileListF7Config(config instanceof Map ? (Map<?, ?>) config : new HashMap<>());
    }
}

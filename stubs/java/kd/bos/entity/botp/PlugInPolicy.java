// Stand-in for the platform: the plug-ins of a convert rule.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class PlugInPolicy {
    private List<CRPlugin> plugins = new ArrayList<>();

    public List<CRPlugin> getPlugins() {
        return plugins;
    }

    public void setPlugins(List<CRPlugin> plugins) {
        this.plugins = plugins;
    }
}

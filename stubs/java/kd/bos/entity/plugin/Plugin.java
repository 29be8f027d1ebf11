// Stand-in for the platform: the script plug-in engines, by model type; the example enables none.
package kd.bos.entity.plugin;

import java.util.HashSet;
import java.util.Set;

public class Plugin {
    private static final Set<String> KINGSCRIPT_MODELS = new HashSet<>();

    public static boolean enableKingScript(String modelType) {
        return KINGSCRIPT_MODELS.contains(modelType);
    }
}

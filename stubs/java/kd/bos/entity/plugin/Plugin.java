// Stand-in for the platform: a plug-in registered on a form, by class name; and the script plug-in engines, by model type (the example enables none).
package kd.bos.entity.plugin;

import java.util.HashSet;
import java.util.Set;

public class Plugin {
    private static final Set<String> KINGSCRIPT_MODELS = new HashSet<>();
    private final String className;

    public Plugin(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public static boolean enableKingScript(String modelType) {
        return KINGSCRIPT_MODELS.contains(modelType);
    }

    /** the platform's switch of the script engine for a model type */
    public static void setKingScriptEnabled(String modelType, boolean enabled) {
        if (enabled) {
            KINGSCRIPT_MODELS.add(modelType);
        } else {
            KINGSCRIPT_MODELS.remove(modelType);
        }
    }
}

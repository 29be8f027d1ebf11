// Stand-in for the platform: the saved versions of convert rules, kept in memory.
package kd.bos.metadata.botp;

import java.util.ArrayList;
import java.util.List;

public class ConvertRuleVer {
    private static final List<List<ConvertRuleMetadata>> VERSIONS = new ArrayList<>();

    /** keeps the rules of a source and target bill as one version */
    public static synchronized void saveAsVer(List<ConvertRuleMetadata> rules) {
        List<ConvertRuleMetadata> version = new ArrayList<>();
        for (ConvertRuleMetadata rule : rules) {
            version.add(rule.copy());
        }
        VERSIONS.add(version);
    }
}

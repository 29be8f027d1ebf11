// Stand-in for the platform: the conversion engine's runtime.
package kd.bos.servicehelper.botp;

import java.util.List;

import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.PushArgs;

public class ConvertServiceHelper {
    /** the rules from the source to the target bill that may run on the selected rows */
    public static List<ConvertRuleElement> checkRunRuleCondition(PushArgs args) {
        return ConvertMetaServiceHelper.loadRules(args.getSourceEntityNumber(), args.getTargetEntityNumber());
    }
}

// Stand-in for the platform: the business rules of a convert rule.
package kd.bos.entity.botp;

public class BizRulePolicy {
}

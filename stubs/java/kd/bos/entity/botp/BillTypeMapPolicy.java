// Stand-in for the platform: the bill-type map of a convert rule.
package kd.bos.entity.botp;

public class BillTypeMapPolicy {
}

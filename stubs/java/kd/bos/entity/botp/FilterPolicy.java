// Stand-in for the platform: the data-range policy of a convert rule.
package kd.bos.entity.botp;

public class FilterPolicy {
}

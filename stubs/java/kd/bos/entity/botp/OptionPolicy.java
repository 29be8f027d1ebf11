// Stand-in for the platform: the advanced options of a convert rule.
package kd.bos.entity.botp;

public class OptionPolicy {
}

// Stand-in for the platform: the field map of a convert rule.
package kd.bos.entity.botp;

public class FieldMapPolicy {
}

// Stand-in for the platform: the plug-ins of a convert rule.
package kd.bos.entity.botp;

public class PlugInPolicy {
}

// Stand-in for the platform: the kind of a conversion.
package kd.bos.entity.botp;

public enum ConvertOpType {
    Push, Draw, SpecPush
}

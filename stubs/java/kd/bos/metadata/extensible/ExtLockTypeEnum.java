// Stand-in for the platform: how an extension may change what it inherits.
package kd.bos.metadata.extensible;

public enum ExtLockTypeEnum {
    nolock,
    speciallock
}

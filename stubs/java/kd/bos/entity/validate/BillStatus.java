// Stand-in for the platform: the statuses of a bill: saved, submitted, audited.
package kd.bos.entity.validate;

public enum BillStatus {
    A, B, C
}

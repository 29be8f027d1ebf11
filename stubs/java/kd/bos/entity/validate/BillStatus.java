// Stand-in for the platform: the status of an audited bill.
package kd.bos.entity.validate;

public enum BillStatus {
    C
}

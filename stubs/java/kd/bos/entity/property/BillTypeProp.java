// Stand-in for the platform: the bill-type field of a bill.
package kd.bos.entity.property;

public class BillTypeProp extends BasedataProp {
}

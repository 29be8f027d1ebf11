// Stand-in for the platform: a bill's number field.
package kd.bos.entity.property;

public class BillNoProp extends TextProp {
}

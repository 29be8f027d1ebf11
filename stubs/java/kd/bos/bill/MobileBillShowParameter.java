// Stand-in for the platform: what a bill is opened with on a mobile client.
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
}

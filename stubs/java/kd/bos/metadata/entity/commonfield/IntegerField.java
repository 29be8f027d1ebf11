// Stand-in for the platform: the design of an integer field.
package kd.bos.metadata.entity.commonfield;

public class IntegerField extends DecimalField {
}

// Stand-in for the platform: the design of a big-integer field.
package kd.bos.metadata.entity.commonfield;

public class BigIntField extends IntegerField {
}

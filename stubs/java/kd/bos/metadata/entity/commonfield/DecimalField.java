// Stand-in for the platform: the design of a decimal field.
package kd.bos.metadata.entity.commonfield;

public class DecimalField extends Field {
}

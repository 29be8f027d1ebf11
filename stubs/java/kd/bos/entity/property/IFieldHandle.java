// Stand-in for the platform: what a field tells about itself to the conversion.
package kd.bos.entity.property;

public interface IFieldHandle {
    /** whether the field can be a target of a conversion */
    boolean isConvertTote();
}

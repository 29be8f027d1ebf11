// Stand-in for the platform: a picture field.
package kd.bos.entity.property;

public class PictureProp extends FieldProp {
}

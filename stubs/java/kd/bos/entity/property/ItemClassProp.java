// Stand-in for the platform: a field whose basedata type is chosen by another field of the bill.
package kd.bos.entity.property;

public class ItemClassProp extends BasedataProp {
    private String typePropName;

    public String getTypePropName() {
        return typePropName;
    }
}

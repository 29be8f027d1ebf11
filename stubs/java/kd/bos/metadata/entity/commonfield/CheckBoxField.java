// Stand-in for the platform: the design of a check-box field.
package kd.bos.metadata.entity.commonfield;

public class CheckBoxField extends Field {
    private boolean defValue;
    private int showStyle;

    public void setDefValue(boolean defValue) {
        this.defValue = defValue;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }
}

// Stand-in for the platform: the margins of a control's style.
package kd.bos.metadata.form;

public class Margin {
    private String left;
    private String right;
    private String bottom;

    public void setLeft(String left) {
        this.left = left;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }
}

// Stand-in for the platform: the padding of a control's style.
package kd.bos.metadata.form;

public class Padding {
    private String left;

    public void setLeft(String left) {
        this.left = left;
    }
}

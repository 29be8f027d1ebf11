// Stand-in for the platform: the field a list shows for its selected rows.
package kd.bos.entity;

import java.io.Serializable;

public class SelectedDisplayField implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mainField;

    public void setMainField(String mainField) {
        this.mainField = mainField;
    }
}

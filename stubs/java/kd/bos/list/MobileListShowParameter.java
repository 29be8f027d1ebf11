// Stand-in for the platform: what a mobile list is opened with.
package kd.bos.list;

import kd.bos.entity.SelectedDisplayField;

public class MobileListShowParameter extends ListShowParameter {
    private static final long serialVersionUID = 1L;
    private boolean mustInput;
    private SelectedDisplayField selectedDisplayField;

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void setSelectedDisplayField(SelectedDisplayField selectedDisplayField) {
        this.selectedDisplayField = selectedDisplayField;
    }
}

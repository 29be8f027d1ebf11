// Stand-in for the platform: the user ticked or cleared the select-all box of an entry grid's column; a listener may cancel the grid's own select-all.
package kd.bos.form.control.events;

import java.util.EventObject;

public class EntryGridColAllCheckedEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String colKey;
    private final boolean checked;
    private boolean cancel;

    public EntryGridColAllCheckedEvent(Object source, String colKey, boolean checked) {
        super(source);
        this.colKey = colKey;
        this.checked = checked;
    }

    public String getColKey() {
        return colKey;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}

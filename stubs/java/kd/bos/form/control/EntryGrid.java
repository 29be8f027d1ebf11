// Stand-in for the platform: the grid of an entry.
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.events.EntryGridColAllCheckedEvent;
import kd.bos.form.control.events.EntryGridColAllCheckedListener;

public class EntryGrid extends AbstractGrid {
    public EntryData getEntryData() {
        return new EntryData(getView().getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }

    private final java.util.List<kd.bos.form.control.events.RowClickEventListener> rowClickListeners = new java.util.ArrayList<>();
    private int[] selectRows = new int[0];

    public void addRowClickListener(kd.bos.form.control.events.RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    /** the user clicks a row: it becomes the selected and current row, and the row-click listeners hear it */
    public void clickRow(int row) {
        beginRequest();
        selectRows = row < 0 ? new int[0] : new int[]{row};
        getView().getModel().setEntryCurrentRowIndex(getKey(), row);
        kd.bos.form.control.events.RowClickEvent event = new kd.bos.form.control.events.RowClickEvent(this, row);
        for (kd.bos.form.control.events.RowClickEventListener listener : new java.util.ArrayList<>(rowClickListeners)) {
            listener.entryRowClick(event);
        }
    }

    private final java.util.List<EntryGridColAllCheckedListener> colAllCheckedListeners = new java.util.ArrayList<>();
    private final java.util.Set<Integer> lockedRows = new java.util.TreeSet<>();

    public void addColAllCheckedListener(EntryGridColAllCheckedListener listener) {
        colAllCheckedListeners.add(listener);
    }

    public IDataModel getModel() {
        return getView().getModel();
    }

    public void setRowLock(boolean lock, int[] rows) {
        for (int row : rows) {
            if (lock) {
                lockedRows.add(row);
            } else {
                lockedRows.remove(row);
            }
        }
    }

    /** the rows locked now */
    public java.util.Set<Integer> getLockedRows() {
        return lockedRows;
    }

    /** the user ticks or clears the select-all box of a column: the listeners go first; unless one cancels, every row takes the value */
    public void checkColAll(String colKey, boolean checked) {
        beginRequest();
        EntryGridColAllCheckedEvent event = new EntryGridColAllCheckedEvent(this, colKey, checked);
        for (EntryGridColAllCheckedListener listener : new java.util.ArrayList<>(colAllCheckedListeners)) {
            listener.entryGridColAllChecked(event);
        }
        if (!event.isCancel()) {
            for (int row = 0; row < getModel().getEntryRowCount(getKey()); row++) {
                getModel().setValue(colKey, checked, row);
            }
        }
    }

    private final java.util.List<kd.bos.form.events.HyperLinkClickListener> hyperLinkListeners = new java.util.ArrayList<>();

    public void addHyperClickListener(kd.bos.form.events.HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    /** the user clicks the hyperlink cell of a field in a row */
    public void clickHyperLink(String fieldName, int row) {
        beginRequest();
        kd.bos.form.events.HyperLinkClickEvent event = new kd.bos.form.events.HyperLinkClickEvent(this, fieldName, row);
        for (kd.bos.form.events.HyperLinkClickListener listener : new java.util.ArrayList<>(hyperLinkListeners)) {
            listener.hyperLinkClick(event);
        }
    }
}

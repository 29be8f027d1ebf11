// Stand-in for the platform: the grid of an entry.
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.events.EntryGridColAllCheckedEvent;
import kd.bos.form.control.events.EntryGridColAllCheckedListener;

public class EntryGrid extends Control {
    public EntryData getEntryData() {
        return new EntryData(getView().getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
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
}

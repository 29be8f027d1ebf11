// Stand-in for the platform: the grid of an entry.
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryGrid extends Control {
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
        selectRows = row < 0 ? new int[0] : new int[]{row};
        getView().getModel().setEntryCurrentRowIndex(getKey(), row);
        kd.bos.form.control.events.RowClickEvent event = new kd.bos.form.control.events.RowClickEvent(this, row);
        for (kd.bos.form.control.events.RowClickEventListener listener : new java.util.ArrayList<>(rowClickListeners)) {
            listener.entryRowClick(event);
        }
    }
}

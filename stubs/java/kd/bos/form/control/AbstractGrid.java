// Stand-in for the platform: a grid and the state the user left it in: the focused row and the selected rows.
package kd.bos.form.control;

public class AbstractGrid extends Control {
    private int[] selectedRows = new int[0];

    public EntryState getEntryState() {
        return new EntryState(getView().getModel().getEntryRowCount(getKey()) == 0 ? -1
                : getView().getModel().getEntryCurrentRowIndex(getKey()), selectedRows);
    }

    /** the user selects rows of the grid; the first becomes the focused row */
    public void selectRows(int... rows) {
        selectedRows = rows;
        if (rows.length > 0) {
            getView().getModel().setEntryCurrentRowIndex(getKey(), rows[0]);
        }
    }

    public static class EntryState {
        private final int focusRow;
        private final int[] selectedRows;

        public EntryState(int focusRow, int[] selectedRows) {
            this.focusRow = focusRow;
            this.selectedRows = selectedRows;
        }

        public int getFocusRow() {
            return focusRow;
        }

        public int[] getSelectedRows() {
            return selectedRows;
        }
    }
}

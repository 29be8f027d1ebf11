// Stand-in for the platform: listens to the select-all box of an entry grid's column.
package kd.bos.form.control.events;

public interface EntryGridColAllCheckedListener {
    void entryGridColAllChecked(EntryGridColAllCheckedEvent e);
}

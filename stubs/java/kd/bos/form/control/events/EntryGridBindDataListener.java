// Stand-in for the platform: listens to an entry grid binding its rows.
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {
}

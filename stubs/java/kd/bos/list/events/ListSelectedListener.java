// Stand-in for the platform: hears the rows selected in a list.
package kd.bos.list.events;

public interface ListSelectedListener {
    void endSelect(EndSelectEvent evt);
}

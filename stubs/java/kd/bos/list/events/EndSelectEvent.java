// Stand-in for the platform: the user ended selecting rows in a list: the rows.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class EndSelectEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final ListSelectedRowCollection data;

    public EndSelectEvent(Object source, ListSelectedRowCollection data) {
        super(source);
        this.data = data;
    }

    public ListSelectedRowCollection getData() {
        return data;
    }
}

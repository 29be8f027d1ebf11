// Stand-in for the platform: a mobile list control: the bill it lists, under the filters of its list parameter; selecting rows goes to its listeners.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.list.events.EndSelectEvent;
import kd.bos.list.events.ListSelectedListener;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MobileList extends Control {
    private final List<ListSelectedListener> listeners = new ArrayList<>();
    private boolean multi;
    private String billFormId;
    private ListShowParameter listShowParameter;
    private String primaryField;
    private String secondField;
    private String iconField;
    private boolean showModal;
    private int pageRow;
    private boolean showFrequent;

    public void addListSelectedListener(ListSelectedListener listener) {
        listeners.add(listener);
    }

    /**
     * Only stored: select passes on every id it is given whether this is set or not, while on the
     * platform it decides whether the user may pick more than one row.
     */
    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setListShowParameter(ListShowParameter listShowParameter) {
        this.listShowParameter = listShowParameter;
    }

    public void setPrimaryField(String primaryField) {
        this.primaryField = primaryField;
    }

    public void setSecondField(String secondField) {
        this.secondField = secondField;
    }

    public void setIconField(String iconField) {
        this.iconField = iconField;
    }

    public void setShowModal(boolean showModal) {
        this.showModal = showModal;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    public void setShowFrequent(boolean showFrequent) {
        this.showFrequent = showFrequent;
    }

    /** the first page of rows the list shows: the bill's rows under the list parameter's filters */
    public List<DynamicObject> getRows() {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(billFormId, "", listShowParameter.getListFilterParameter().allFilters())) {
            if (pageRow <= 0 || rows.size() < pageRow) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** the user ends selecting rows (by bill id): the listeners get them */
    public void select(Object... pks) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            rows.add(new ListSelectedRow(pk));
        }
        EndSelectEvent event = new EndSelectEvent(this, rows);
        for (ListSelectedListener listener : new ArrayList<>(listeners)) {
            listener.endSelect(event);
        }
    }
}

// Stand-in for the platform: the filters a list is opened with.
package kd.bos.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<QFilter> qFilters = new ArrayList<>();

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    private String qFilter;
    private String selectEntity;

    public void setQFilter(String qFilter) {
        this.qFilter = qFilter;
    }

    public void setSelectEntity(String selectEntity) {
        this.selectEntity = selectEntity;
    }

    /** the filters and the serialized filter, together */
    public QFilter[] allFilters() {
        List<QFilter> filters = new ArrayList<>(qFilters);
        if (qFilter != null) {
            filters.add(QFilter.fromSerializedString(qFilter));
        }
        return filters.toArray(new QFilter[0]);
    }
}

// Stand-in for the platform: an open list: the rows of its entity that pass its filters, packaged through its list plug-ins.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ListView extends FormView implements IListView {
    private DynamicObjectCollection pageData;
    private BasedataEdit f7Edit;
    private int f7Row;

    ListView(ListShowParameter showParameter, FormView parent) {
        super(showParameter, parent);
    }

    @Override
    protected void start() {
        createPlugins(getFormShowParameter().getCustPlugins());
        EventObject event = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(event));
        ListShowParameter parameter = (ListShowParameter) getFormShowParameter();
        List<QFilter> filters = new ArrayList<>(java.util.Arrays.asList(parameter.getListFilterParameter().allFilters()));
        if (!parameter.getLinkQueryPkIds().isEmpty()) {
            filters.add(new QFilter("id", "in", parameter.getLinkQueryPkIds()));
        }
        DynamicObject[] rows = BusinessDataServiceHelper.load(parameter.getBillFormId(), "", filters.toArray(new QFilter[0]));
        pageData = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(parameter.getBillFormId()), null);
        java.util.Collections.addAll(pageData, rows);
        BeforePackageDataEvent packageEvent = new BeforePackageDataEvent(this, pageData);
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).beforePackageData(packageEvent);
            }
        }
    }

    /** the rows the list shows */
    public DynamicObjectCollection getPageData() {
        return pageData;
    }

    public void setF7Target(BasedataEdit edit, int row) {
        this.f7Edit = edit;
        this.f7Row = row;
    }

    /** the user picks rows by id and the list closes */
    public void select(Object... pks) {
        returnDataToParent(pks);
        close();
    }

    void returnToF7() {
        if (f7Edit != null && getReturnData() != null) {
            f7Edit.f7Returned((Object[]) getReturnData(), f7Row);
        }
    }

    /** the user picks bills by id in a list that was not opened for an F7; the list returns them as selected rows and closes */
    public void selectRows(Object... pks) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            rows.add(named(pk));
        }
        returnDataToParent(rows);
        close();
    }

    /** the row of the list with this id, as the list returns it: with the name it shows */
    private ListSelectedRow named(Object pk) {
        ListSelectedRow row = new ListSelectedRow(pk);
        for (DynamicObject data : pageData) {
            if (pk.equals(data.getPkValue()) && data.getDataEntityType().getProperty("name") != null) {
                row.setName(String.valueOf(data.get("name")));
            }
        }
        return row;
    }
}

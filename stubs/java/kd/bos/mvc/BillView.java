// Stand-in for the platform: an open bill: a new one, or the saved bill its show parameter names; saving stores it.
package kd.bos.mvc;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillView extends FormView implements IBillView {
    BillView(BillShowParameter showParameter, FormView parent) {
        super(showParameter, parent);
    }

    @Override
    protected DataModel newModel(MainEntityType type) {
        return new BillModel(type);
    }

    @Override
    protected void start() {
        super.start();
        Object pkId = ((BillShowParameter) getFormShowParameter()).getPkId();
        if (pkId != null) {
            String formId = getFormShowParameter().getFormId();
            DynamicObject bill = BusinessDataServiceHelper.loadFromCache(new Object[]{pkId},
                    EntityMetadataCache.getDataEntityType(formId)).get(pkId);
            if (bill == null) {
                throw new IllegalArgumentException("no " + formId + " with id " + pkId);
            }
            ((BillModel) getModel()).push(bill);
        }
    }

    public void updateView() {
        // nothing to refresh: the stand-in has no client
    }

    /** the user saves the bill: it is stored, and the plug-ins hear the save */
    public void save() {
        BusinessDataServiceHelper.save(new DynamicObject[]{getModel().getDataEntity()});
        AfterDoOperationEventArgs event = new AfterDoOperationEventArgs(this, "save");
        for (AbstractFormPlugin plugin : getPlugins()) {
            plugin.afterDoOperation(event);
        }
    }
}

// Stand-in for the platform: an open bill: a new one, or the saved bill its show parameter names; saving stores it.
package kd.bos.mvc;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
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
        OperationResult result = new OperationResult();
        result.getSuccessPkIds().add(getModel().getDataEntity().getPkValue());
        result.setSuccess(true);
        AfterDoOperationEventArgs event = new AfterDoOperationEventArgs(this, "save", result);
        for (AbstractFormPlugin plugin : getPlugins()) {
            plugin.afterDoOperation(event);
        }
    }

    /** the user runs a bill operation (save, submit, audit) on the stand-in store: the plug-ins hear it before and after */
    public kd.bos.entity.operate.result.OperationResult invokeOperation(String operateKey) {
        kd.bos.form.operate.FormOperate operate = "submit".equals(operateKey) ? new kd.bos.entity.operate.Submit()
                : "audit".equals(operateKey) ? new kd.bos.entity.operate.Audit() : new kd.bos.entity.operate.Save();
        kd.bos.form.events.BeforeDoOperationEventArgs before = new kd.bos.form.events.BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin plugin : getPlugins()) {
            plugin.beforeDoOperation(before);
        }
        // Plug-ins hear the before event, but its cancel flag is never read afterwards, so the
        // operation goes ahead even when one cancels it. In the platform, cancelling in
        // beforeDoOperation stops the operation.
        OperationResult result = new OperationResult();
        DynamicObject bill = getModel().getDataEntity();
        kd.bos.entity.BillEntityType type = (kd.bos.entity.BillEntityType) getModel().getDataEntityType();
        String statusField = type.getBillStatus();
        String status = statusField == null || bill.getString(statusField) == null ? "A" : bill.getString(statusField);
        String allowed = "audit".equals(operateKey) ? "B" : "A";
        // The bill status is the only check here. The platform would also run the operation's
        // validators and its operation service plug-ins, and this stub runs neither.
        if (statusField != null && !allowed.equals(status)) {
            result.getAllErrorOrValidateInfo().add(String.format("单据状态为“%s”，不能%s。",
                    ((kd.bos.entity.property.BillStatusProp) type.getProperty(statusField)).getStatusItem(status).getStatusName(),
                    "audit".equals(operateKey) ? "审核" : "submit".equals(operateKey) ? "提交" : "保存"));
        } else {
            if (bill.getPkValue() == null) {
                bill.set("id", kd.bos.servicehelper.DBServiceHelper.genGlobalLongId());
            }
            if (type.getBillNo() != null && (bill.getString(type.getBillNo()) == null || bill.getString(type.getBillNo()).isEmpty())) {
                bill.set(type.getBillNo(), type.getName() + "-" + bill.getPkValue());
            }
            if (statusField != null) {
                bill.set(statusField, "submit".equals(operateKey) ? "B" : "audit".equals(operateKey) ? "C" : "A");
            }
            BusinessDataServiceHelper.save(new DynamicObject[]{bill.copy()});
            result.getSuccessPkIds().add(bill.getPkValue());
            result.setSuccess(true);
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        for (AbstractFormPlugin plugin : getPlugins()) {
            plugin.afterDoOperation(after);
        }
        return result;
    }
}

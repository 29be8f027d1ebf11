// Stand-in for the platform: the push operation's steps in the form: the push-by-bill option, the report, opening the target bills.
package kd.bos.form.operate.botp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class Push {
    /** the form that shows a conversion's report (a plain id of the stand-in) */
    public static final String FORM_REPORT = "botp_report";

    /** a push from a list whose rows show whole bills converts whole bills */
    public static void addPushByBillOption(IFormView parentView, PushArgs args) {
        if (parentView instanceof IListView
                && ((ListShowParameter) parentView.getFormShowParameter()).getListUserOption().isMergeRow()) {
            args.addCustomParam("botp_pushByBill", String.valueOf(true));
        }
    }

    /** opens the report: one line per source bill, with its failure */
    public static void showReport(IFormView view, PushArgs args, ConvertOperationResult result) {
        List<Map<String, Object>> lines = new ArrayList<>();
        for (SourceBillReport report : result.getBillReports()) {
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("billno", report.getBillNo());
            line.put("success", report.isFullSuccess());
            line.put("message", report.getFailMessage());
            lines.add(line);
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_REPORT);
        parameter.setCustomParam("source", args.getSourceEntityNumber());
        parameter.setCustomParam("target", args.getTargetEntityNumber());
        parameter.setCustomParam("message", result.getMessage());
        parameter.setCustomParam("billreports", SerializationUtils.toJsonString(lines));
        view.showForm(parameter);
    }

    /** opens the one saved target bill (and the report when asked) */
    public static void showTargetBill(IFormView view, PushArgs args, ConvertOperationResult result, Boolean showReport) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(args.getTargetEntityNumber());
        parameter.setPkId(result.getTargetBillIds().get(0));
        view.showForm(parameter);
        if (Boolean.TRUE.equals(showReport)) {
            showReport(view, args, result);
        }
    }

    /** opens the list of the saved target bills (and the report when asked); unsaved ones on the convert-result page */
    public static void showMultiTargetBills(IFormView view, PushArgs args, ConvertOperationResult result, Boolean showReport) {
        if (!result.getCachePageIds().isEmpty()) {
            kd.bos.service.botp.facade.ConvertResultFormEditFacade.getInstance().showConvertResult(view,
                    args.getTargetEntityNumber(), result, showReport, new FormShowParameter());
            return;
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(args.getTargetEntityNumber());
        parameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", result.getTargetBillIds()));
        view.showForm(parameter);
        if (Boolean.TRUE.equals(showReport)) {
            showReport(view, args, result);
        }
    }
}

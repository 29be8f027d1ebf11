/*
 * Drives the platform's conversion flows for the sample source and target bills and prints what
 * they produce. pushArgs builds every push from the same source, target and rule, and turns each
 * argument into a selected row. push runs that push directly, while pushToResultPage and
 * resultPageWith open the convert-result page from the source list. openTracker serializes link
 * nodes into the custom params of the look-up tracker form, and lookUp, lookDown and ctLinks
 * supply those nodes. The two jobs call these in a fixed order and report pages, tabs and source
 * locks through the private print helpers.
 */
package botp.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.ctbotp.CtBotpLinkBill;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.args.PushArgsFactory;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.botp.Push;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.BillView;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;
import kd.bos.service.botp.facade.ConvertResultFormEditFacade;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/** The convert-result page with ConvertTrackerEdit, and the look-up tracker (LookUpTrackerEdit), as the platform opens them. */
public class Trackers {
    public static final String FORM_LOOKUPTRACKER = "botp_lookuptracker";

    /** the platform's push from the source list by the plain rule; rows are bill ids, or {bill id, entry row id} */
    public static ConvertOperationResult push(boolean autoSave, Object... rows) {
        // Sample data is prepared here before the push runs; the result-page entry points open the
        // source list instead.
        BotpExample.setUpSampleData();
        PushArgs args = pushArgs(autoSave, rows);
        return ConvertServiceHelper.push(args);
    }

    private static PushArgs pushArgs(boolean autoSave, Object... rows) {
        // Every call starts from fresh args, so resultPageWith can change the rule on its own copy
        // without touching other pushes.
        PushArgs args = PushArgsFactory.newInstances();
        args.setSourceEntityNumber(BotpExample.SOURCE_BILL);
        args.setTargetEntityNumber(BotpExample.TARGET_BILL);
        args.setRuleId(BotpExample.RULE_SRC_TGT);
        args.setAutoSave(autoSave);
        // The flag is passed as the string "true", not a boolean; the jobs then check the source
        // locks with locked().
        args.addCustomParam("botp_requiredatamutex", String.valueOf(true));
        List<ListSelectedRow> selected = new ArrayList<>();
        for (Object row : rows) {
            // An Object[] argument is read as {bill id, entry id} and a plain value as the bill id
            // alone. For example, {SRC_001, SRC_001 * 10 + 2} selects bill SRC_001 with entry key
            // SRC_001 * 10 + 2, while SRC_003 selects the whole bill with a null entry key.
            ListSelectedRow selectedRow = new ListSelectedRow(row instanceof Object[] ? ((Object[]) row)[0] : row);
            selectedRow.setEntryPrimaryKeyValue(row instanceof Object[] ? ((Object[]) row)[1] : null);
            selected.add(selectedRow);
        }
        args.setSelectedRows(selected);
        return args;
    }

    /** pushes the source bills without auto-save from their list: the platform shows the convert-result page */
    public static FormView pushToResultPage(boolean showReport, Object... pks) {
        ListView list = BotpExample.openSourceList();
        PushArgs args = pushArgs(false, pks);
        // The push result is computed inline and handed to the list view along with the same args,
        // so showMultiTargetBills sees the rows that were pushed.
        Push.showMultiTargetBills(list, args, ConvertServiceHelper.push(args), showReport);
        // Takes the list view's newest child, the last in getChildren, as the page this call just
        // opened.
        return list.getChildren().get(list.getChildren().size() - 1);
    }

    /** the convert-result page for a push of SRC-002 and SRC-001 by the rule, with the custom params (name, value, ...) that its bills get */
    public static FormView resultPageWith(String ruleId, Object... customParams) {
        ListView list = BotpExample.openSourceList();
        PushArgs args = pushArgs(false, BotpExample.SRC_002, BotpExample.SRC_001);
        args.setRuleId(ruleId);
        FormShowParameter parameter = new FormShowParameter();
        // Custom params are read in pairs of (String name, value), so the array needs an even
        // length and a String at each even index.
        for (int i = 0; i < customParams.length; i += 2) {
            parameter.setCustomParam((String) customParams[i], customParams[i + 1]);
        }
        // The boolean argument passed after the push result is always true here, unlike
        // pushToResultPage, which lets the caller choose showReport.
        return (FormView) ConvertResultFormEditFacade.getInstance().showConvertResult(list, args.getTargetEntityNumber(),
                ConvertServiceHelper.push(args), true, parameter);
    }

    /** the user opens the bill of a row of the convert-result page */
    public static BillView openResultBill(FormView page, int row) {
        // The row index is zero-based, as convertResultJob shows by passing 0 to open the first
        // row.
        return (BillView) ConvertResultFormEditFacade.getInstance().showBill(page, row, new BillShowParameter());
    }

    /** the same on a mobile client */
    public static BillView openResultBillOnMobile(FormView page, int row) {
        return (BillView) ConvertResultFormEditFacade.getInstance().showBill(page, row, new MobileBillShowParameter());
    }

    /** the tracker, opened as the platform's link query opens it */
    public static FormView openTracker(String lookupType, Object linkNodes, Object... customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_LOOKUPTRACKER);
        parameter.setCustomParam("lookuptype", lookupType);
        // The link nodes travel as a Base64 string, so whatever is passed must be serializable by
        // SerializationUtils.
        parameter.setCustomParam("linknodes", SerializationUtils.serializeToBase64(linkNodes));
        for (int i = 0; i < customParams.length; i += 2) {
            parameter.setCustomParam((String) customParams[i], customParams[i + 1]);
        }
        return FormView.open(parameter);
    }

    public static FormView lookUp(Long targetBillId, Object... customParams) {
        // Wraps the single target id in a one-element array and passes the caller's custom params
        // through unchanged.
        return openTracker("lookup", BFTrackerServiceHelper.loadLinkUpNodes(BotpExample.TARGET_BILL, new Long[]{targetBillId}), customParams);
    }

    public static FormView lookDown(Object... sourceBillIds) {
        Long[] ids = new Long[sourceBillIds.length];
        for (int i = 0; i < ids.length; i++) {
            // Each id must already be a Long: an int or other boxed number fails this cast with
            // ClassCastException.
            ids[i] = (Long) sourceBillIds[i];
        }
        return openTracker("lookdown", BFTrackerServiceHelper.loadLinkDownNodes(BotpExample.SOURCE_BILL, ids));
    }

    /** a cross-tenant link of the sample target bill to a bill of another tenant, as the platform's link query hands it on */
    public static String ctLinks(Long sourceBillId) {
        CtBotpLinkBill link = new CtBotpLinkBill();
        link.setId(sourceBillId);
        link.setSource("tenant_b", "acct_b", "b_srcbill", "B租户源单");
        link.setTarget("tenant_a", "acct_a", BotpExample.TARGET_BILL, "示例目标单");
        // Returns a Base64 list holding exactly one link; lookupTrackerJob passes it as the
        // ctbotplinknodes custom param.
        return SerializationUtils.serializeToBase64(new ArrayList<>(Arrays.asList(link)));
    }

    static void convertResultJob() {
        // Pushes without auto-save and with the report shown, so the page lists unsaved target
        // bills whose status the later operations change.
        FormView page = pushToResultPage(true, BotpExample.SRC_001, BotpExample.SRC_002);
        say("push SRC-001, SRC-002 without auto-save: opened " + page.getEntityId());
        printPage(page);
        BillView bill = openResultBill(page, 0);
        say("open row 1: " + bill.getEntityId() + " with " + bill.getFormShowParameter().getCustPlugins()
                + ", srcbillno=" + bill.getModel().getValue("srcbillno") + ", org=" + bill.getModel().getDataEntity().getDynamicObject("org").getString("name")
                + ", rows " + rows(bill.getModel().getDataEntity()));
        for (FormView child : bill.getChildren()) {
            // Checks whether each page opened from the bill carries this result page's id in its
            // convertresultpageid param.
            say("  opened " + child.getEntityId() + " for result page " + child.getFormShowParameter().getCustomParam("convertresultpageid").equals(page.getPageId()));
        }
        // The page is printed after each operation, so its billstatus, savestatus and label can be
        // compared step by step.
        for (String operation : new String[]{"save", "submit", "audit"}) {
            bill.invokeOperation(operation);
            say(operation + ": \"" + last(bill.getNotifications()) + "\"");
            printPage(page);
        }
        say("source locks held: " + locked(BotpExample.SRC_001) + ", " + locked(BotpExample.SRC_002));
        // Row index 1 is the second result row; its pageid is read before the page closes so the
        // cache lookup below can use it.
        String pageId2 = (String) page.getModel().getValue("pageid", 1);
        page.close();
        // The push result is read back from the page cache as JSON after close, which shows what
        // survives the close.
        ConvertOperationResult result = SerializationUtils.fromJsonString(page.getPageCache().get("ConvertOperationResult"), ConvertOperationResult.class);
        say("page closed: bill of row 2 still cached=" + (result.loadTargetDataObject((d, t) -> { }, null, pageId2) != null)
                + ", source locks held: " + locked(BotpExample.SRC_001) + ", " + locked(BotpExample.SRC_002));
    }

    static void lookupTrackerJob() {
        ConvertOperationResult pushed = push(true, BotpExample.SRC_001, BotpExample.SRC_003);
        // The cast to Object makes the inner array a single varargs element, so it is read as
        // {bill id, entry id} rather than as two separate rows.
        ConvertOperationResult byRow = push(true, (Object) new Object[]{BotpExample.SRC_001, BotpExample.SRC_001 * 10 + 2});
        say("pushed SRC-001, SRC-003 to " + pushed.getTargetBillIds() + "; row 2 of SRC-001 to " + byRow.getTargetBillIds());
        Long target = (Long) pushed.getTargetBillIds().get(0);
        FormView tracker = lookUp(target);
        say("look up from " + target + ":");
        printTabs(tracker);
        tracker = lookDown(BotpExample.SRC_001);
        say("look down from SRC-001:");
        printTabs(tracker);
        tracker = lookDown(BotpExample.SRC_003);
        say("look down from SRC-003:");
        printTabs(tracker);
        tracker = lookUp((Long) byRow.getTargetBillIds().get(0), "issearchentry", "true");
        say("look up entries from " + byRow.getTargetBillIds().get(0) + ":");
        printTabs(tracker);
        // Uses the target bill of the first push, together with one cross-tenant link built for
        // bill 9001.
        tracker = lookUp(target, "ctbotplinknodes", ctLinks(9001L));
        say("look up from " + target + " with a cross-tenant link:");
        printTabs(tracker);
        // Iterates over a copy, so closing a tab that changes the tracker's children cannot
        // disturb the loop.
        for (FormView tab : new ArrayList<>(tracker.getChildren())) {
            tab.close();
            say("closed \"" + tab.getFormShowParameter().getCaption() + "\": tracker closed=" + tracker.isClosed());
        }
    }

    private static void printTabs(FormView tracker) {
        for (FormView tab : tracker.getChildren()) {
            FormShowParameter parameter = tab.getFormShowParameter();
            String text = "  " + parameter.getOpenStyle().getShowType() + " in " + parameter.getOpenStyle().getTargetKey()
                    + ": " + parameter.getFormId() + " \"" + parameter.getCaption() + "\"";
            // Any tab that is not a bill is treated as a list: its parameter is cast to
            // ListShowParameter and its view to ListView.
            if (parameter instanceof BillShowParameter) {
                text += " bill " + ((BillShowParameter) parameter).getPkId() + " " + ((BillShowParameter) parameter).getStatus()
                        + ", billno=" + tab.getModel().getValue("billno") + ", rows " + rows(tab.getModel().getDataEntity());
            } else {
                text += " list of " + ((ListShowParameter) parameter).getBillFormId() + " ids " + ((ListShowParameter) parameter).getLinkQueryPkIds()
                        + (parameter.getCustomParam("issearchentry") != null ? " (entries)" : "") + ":";
                for (DynamicObject bill : ((ListView) tab).getPageData()) {
                    text += " " + bill.getPkValue() + " " + bill.getString("billno") + " " + rows(bill) + ";";
                }
            }
            say(text);
        }
    }

    private static void printPage(FormView page) {
        for (DynamicObject row : page.getModel().getEntryEntity("billlist")) {
            say("  row: billno=" + row.get("billno") + " billstatus=" + row.get("billstatus") + " savestatus=" + row.get("savestatus")
                    + " pkvalue=" + row.get("pkvalue"));
        }
        // A null label text is printed as "(blank)" rather than "null".
        Object label = ((kd.bos.form.control.Label) page.getControl("lblsavestatus")).getText();
        say("  lblsavestatus: " + (label == null ? "(blank)" : label));
    }

    private static String rows(DynamicObject bill) {
        List<String> rows = new ArrayList<>();
        // Formats each entry row as "material qty", so two rows give something like "[A 1, B 2]".
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
            rows.add(row.getString("material") + " " + row.getString("qty"));
        }
        return rows.toString();
    }

    /** whether a push holds the source bill (the lock is taken to test, then given back) */
    public static boolean locked(long sourceBillId) {
        DataMutex mutex = DataMutex.create();
        // require returns true only when the lock was free; in that case it is released at once,
        // so testing never keeps the lock. A held lock gives false, and the method reports true.
        boolean free = mutex.require(String.valueOf(sourceBillId), BotpExample.SOURCE_BILL, "botp");
        if (free) {
            mutex.release(String.valueOf(sourceBillId), BotpExample.SOURCE_BILL, "botp");
        }
        return !free;
    }

    private static String last(List<String> texts) {
        // Returns the newest text, or "(none)" when the list is empty, so an operation without
        // notifications still prints.
        return texts.isEmpty() ? "(none)" : texts.get(texts.size() - 1);
    }

    private static void say(String text) {
        System.out.println(text);
    }

}

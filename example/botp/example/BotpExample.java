package botp.example;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.botp.layout.LayoutConfigItem;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/**
 * Does the platform's part for each job of the BOTP plug-ins: registers sample metadata and data,
 * opens the job's form through the stand-in, plays the user's steps and prints what the form shows.
 * Run: mvn -q -B compile exec:java -Dexec.args=&lt;job&gt;
 */
public class BotpExample {
    public static final String SOURCE_BILL = "demo_srcbill";
    public static final String TARGET_BILL = "demo_tgtbill";
    public static final String ORDER_BILL = "demo_ordbill";
    public static final String FORM_PUSHDRAW_LAYOUT = "botp_pushdrawlayoutconfig";
    public static final String FORM_LINKQUERY_LAYOUT = "botp_linkquerylayoutconfig";

    private static boolean sampleDataReady;

    public static void main(String[] args) {
        String job = args.length > 0 ? args[0] : "";
        switch (job) {
            case "layout-pushdraw":
                layoutConfig(FORM_PUSHDRAW_LAYOUT, "push");
                break;
            case "layout-linkquery":
                layoutConfig(FORM_LINKQUERY_LAYOUT, "push");
                break;
            case "linkset":
                DesignerEditors.linkSetJob();
                break;
            case "drawop-param":
                DesignerEditors.drawParameterJob();
                break;
            case "autopush-param":
                DesignerEditors.autoPushJob();
                break;
            default:
                System.out.println("jobs: layout-pushdraw, layout-linkquery, linkset, drawop-param, autopush-param");
                return;
        }
    }

    /** the sample metadata and data that the jobs run on; registered once */
    public static synchronized void setUpSampleData() {
        if (sampleDataReady) {
            return;
        }
        sampleDataReady = true;
        saveRule("rule_src_tgt", "源单到目标单", SOURCE_BILL, TARGET_BILL);
        saveRule("rule_src_ord", "源单到订单", SOURCE_BILL, ORDER_BILL);
        saveBill(SOURCE_BILL, "示例源单");
        saveBill(TARGET_BILL, "示例目标单");
        saveBill(ORDER_BILL, "示例订单");
        saveLayout("L_TGT", TARGET_BILL, "BillFormModel", "示例目标单", TARGET_BILL);
        saveLayout("L_TGT_EXT", TARGET_BILL + "_ext", "BillFormModel", "目标单扩展布局", TARGET_BILL);
        saveLayout("L_TGT_MOB", TARGET_BILL + "_mobx", "MobileBillFormModel", "目标单移动布局", TARGET_BILL);
        saveLayout("L_ORD", ORDER_BILL, "BillFormModel", "示例订单", ORDER_BILL);
        DesignerEditors.saveDesigns();
    }

    private static void saveRule(String id, String name, String source, String target) {
        ConvertRuleElement rule = new ConvertRuleElement();
        rule.setId(id);
        rule.setName(new LocaleString(name));
        rule.setSourceEntityNumber(source);
        rule.setTargetEntityNumber(target);
        ConvertMetaServiceHelper.saveRule(rule);
    }

    private static void saveBill(String number, String name) {
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_entityobject"));
        bill.set("id", number);
        bill.set("number", number);
        bill.set("name", name);
        BusinessDataServiceHelper.save(new DynamicObject[]{bill});
    }

    /** a layout as the platform's metadata tables hold it, and as its form-metadata list shows it */
    private static void saveLayout(String id, String number, String modelType, String name, String entityNumber) {
        if (number.equals(entityNumber)) {
            DB.execute(DBRoute.meta, "insert into t_meta_entitydesign (fid, fnumber) values (?, ?)",
                    new Object[]{"E_" + entityNumber, entityNumber});
        }
        DB.execute(DBRoute.meta, "insert into t_meta_formdesign (fid, fnumber, fmodeltype, fentityid, ftype) values (?, ?, ?, ?, '0')",
                new Object[]{id, number, modelType, "E_" + entityNumber});
        DB.execute(DBRoute.meta, "insert into t_meta_formdesign_l (fpkid, fid, flocaleid, fname) values (?, ?, 'zh_CN', ?)",
                new Object[]{id + "_l", id, name});
        DynamicObject layout = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_formmeta"));
        layout.set("id", id);
        layout.set("number", number);
        layout.set("name", name);
        layout.set("modeltype", modelType);
        BusinessDataServiceHelper.save(new DynamicObject[]{layout});
    }

    /** opens a layout-config form for the source bill, with one row configured already (push to the order bill) */
    public static FormView openLayoutConfig(String formId) {
        setUpSampleData();
        LayoutConfigItem configured = new LayoutConfigItem(SOURCE_BILL, "push", ORDER_BILL, new String[]{"L_ORD"},
                new String[]{ORDER_BILL}, new String[]{"示例订单"}, null, null, null);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("formId", SOURCE_BILL);
        parameter.setCustomParam("configData", SerializationUtils.toJsonString(Arrays.asList(configured)));
        return FormView.open(parameter);
    }

    private static void layoutConfig(String formId, String option) {
        FormView view = openLayoutConfig(formId);
        say("opened " + formId + " with " + view.getModel().getEntryRowCount("entryentity") + " configured row(s)");
        int row = view.getModel().createNewEntryRow("entryentity");
        BasedataEdit bill = view.getControl("bill");
        say("F7 on bill with no option: " + (bill.openF7(row) == null ? "refused" : "opened") + ", " + lastNotification(view));
        view.getModel().setValue("option", option, row);
        ListView bills = bill.openF7(row);
        say("F7 on bill lists: " + numbers(bills));
        bills.select(TARGET_BILL);
        ListView pcLayouts = ((BasedataEdit) view.getControl("pclayout")).openF7(row);
        say("F7 on pclayout lists: " + numbers(pcLayouts));
        ListView mobileLayouts = ((BasedataEdit) view.getControl("mobilelayout")).openF7(row);
        say("F7 on mobilelayout lists: " + numbers(mobileLayouts));
        view.getControl("btnok").click();
        say("btnok with no layout in row " + (row + 1) + ": " + lastNotification(view));
        pcLayouts = ((BasedataEdit) view.getControl("pclayout")).openF7(row);
        pcLayouts.select("L_TGT", "L_TGT_EXT");
        ((BasedataEdit) view.getControl("mobilelayout")).openF7(row).select("L_TGT");
        view.getControl("btnok").click();
        say("btnok: closed=" + view.isClosed());
        @SuppressWarnings("unchecked")
        java.util.Map<String, Object> returned = SerializationUtils.fromJsonString((String) view.getReturnData(), java.util.Map.class);
        say("showContent: " + returned.get("showContent"));
        say("configData: " + returned.get("configData"));
    }

    private static String numbers(ListView list) {
        if (list == null) {
            return "(not opened)";
        }
        StringBuilder text = new StringBuilder();
        for (DynamicObject row : list.getPageData()) {
            text.append(text.length() == 0 ? "" : ", ").append(row.getString("number")).append(" ").append(row.getString("name"));
        }
        return text.toString();
    }

    private static String lastNotification(FormView view) {
        List<String> notifications = view.getNotifications();
        return notifications.isEmpty() ? "(none)" : notifications.get(notifications.size() - 1);
    }

    private static void say(String text) {
        System.out.println(text);
    }
}

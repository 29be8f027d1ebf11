/*
 * Runs one named BOTP job from the command line and prints what the opened forms show at each
 * step. main picks the job from the first argument. Each job opens a form, sets values, clicks
 * controls, picks rows in F7 or list views, and reports through say. Most forms open through
 * helpers that first call setUpSampleData, which registers the rules, orgs, source bills and
 * layouts once per run behind the sampleDataReady flag. Some jobs change bill parameters or a
 * rule's enabled flag and put them back in a finally block. Dialogs open as children of a parent
 * view, so a job finds the form a click opened among the parent's children.
 */
package botp.example;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.botp.LastBillRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.botp.extcontrol.common.WBExtControlConstant;
import kd.bos.designer.botp.extcontrol.helper.WBDataHelper;
import kd.bos.designer.botp.extcontrol.model.WBViewExtControlModel;
import kd.bos.designer.botp.extcontrol.model.factory.ExtControlModelFactory;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.entity.botp.LastBillRuleRecord;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Steps;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.botp.jobtask.BackgroundTaskManager;
import kd.bos.log.api.AppLogInfo;
import kd.bos.form.plugin.botp.layout.LayoutConfigItem;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileList;
import kd.bos.list.MobileListShowParameter;
import kd.bos.mvc.BillView;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * Does the platform's part for each job of the BOTP plug-ins: registers sample metadata and data,
 * opens the job's form through the stand-in, plays the user's steps and prints what the form shows.
 * Run: mvn -q -B compile exec:java -Dexec.args=&lt;job&gt;
 */
public class BotpExample {
    /**
     * Entity numbers of the three bills. saveBill registers each one, and for each, the layout
     * whose number equals its entity number also writes the entity design row that the bill's
     * other layouts point to.
     */
    public static final String SOURCE_BILL = "demo_srcbill";
    public static final String TARGET_BILL = "demo_tgtbill";
    public static final String ORDER_BILL = "demo_ordbill";
    /**
     * Form ids of the layout-config, rule, control-settings and write-back forms that the jobs
     * open.
     */
    public static final String FORM_PUSHDRAW_LAYOUT = "botp_pushdrawlayoutconfig";
    public static final String FORM_LINKQUERY_LAYOUT = "botp_linkquerylayoutconfig";
    public static final String FORM_CONVERT_RULE = "botp_convertrule";
    public static final String FORM_CONTROL_SETTINGS = "botp_control_settings";
    public static final String FORM_WRITEBACK_RULE = "botp_writebackrule";
    public static final String FORM_EXTCLOSE_WRITEBACK = "botp_extclose_writeback";
    /** the tabs of the factory-control settings, by their entry grids */
    public static final String[] CONTROL_SETTINGS_TABS = {"base", "link", "fieldmap", "billtype", "attch", "group",
            "filter", "biz", "plugin", "option"};
    /**
     * The PC convert dialog and the two mobile draw wizards. openConvertOp always opens the first;
     * mobDraw and mobDrawNew pass one of the other two to openMobileDraw.
     */
    public static final String FORM_CONVERTOP = "botp_convertop";
    public static final String FORM_CONVERTOP_MOB = "botp_convertopmob";
    public static final String FORM_CONVERTOP_MOB_NEW = "botp_convertopmobnew";
    /**
     * Form id of the mobile target bill that both mobile draw jobs open as the wizard's parent.
     */
    public static final String MOBILE_TARGET_BILL = "demo_tgtbill_mob";
    /**
     * Passed to the mobile wizard as callBackActionId. mobDraw then reads the parent's page cache
     * under this same key and expects the serialized op parameter there.
     */
    public static final String MOB_CALLBACK_ID = "mobdraw";
    /**
     * Ids that saveRule gives the three rules. Only the two with the AUDITED or ORD names get the
     * run condition billstatus = C.
     */
    public static final String RULE_SRC_TGT = "rule_src_tgt";
    public static final String RULE_SRC_TGT_AUDITED = "rule_src_tgt_audited";
    public static final String RULE_SRC_ORD = "rule_src_ord";
    /** the sample source bills: SRC-001 and SRC-003 audited, SRC-002 not */
    public static final long SRC_001 = 1001L;
    /**
     * SRC_002 gets status A and the other two get C. The audited rules' run condition compares
     * billstatus with C.
     */
    public static final long SRC_002 = 1002L;
    public static final long SRC_003 = 1003L;
    /**
     * Set as the request's current user in setUpSampleData. mobDrawNew passes the same id to
     * LastBillRuleService to read the last-used bill and rule.
     */
    public static final long USER_ID = 7L;

    /**
     * Guards setUpSampleData. It is read and written only inside that synchronized method, so
     * threads calling it see a consistent value.
     */
    private static boolean sampleDataReady;

    public static void main(String[] args) {
        // With no argument the job is the empty string, which no case matches. The default branch
        // then prints the job list.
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
            case "pushop-param":
                DesignerEditors.pushParameterJob();
                break;
            case "autopush-param":
                DesignerEditors.autoPushJob();
                break;
            case "rule-designer":
                RuleDesigner.run();
                break;
            case "rule-fieldmap":
                RuleTabs.fieldMapJob();
                break;
            case "rule-condition":
                RuleTabs.conditionJob();
                break;
            case "rule-groupby":
                RuleTabs.groupByJob();
                break;
            case "rule-bizrule":
                RuleTabs.bizRuleJob();
                break;
            case "rule-plugins":
                RuleTabs.pluginJob();
                break;
            case "rule-xml":
                RuleTabs.xmlJob();
                break;
            case "rule-billtype":
                RuleTabs.billTypeJob();
                break;
            case "control-settings":
                controlSettings();
                break;
            case "wb-extcontrol":
                wbExtControl();
                break;
            case "push":
                push();
                break;
            case "draw":
                draw();
                break;
            case "mob-draw":
                mobDraw();
                break;
            case "mob-draw-new":
                mobDrawNew();
                break;
            case "convert-result":
                Trackers.convertResultJob();
                break;
            case "lookup-tracker":
                Trackers.lookupTrackerJob();
                break;
            // Any unknown or missing job lands here and only prints the accepted names. No sample
            // data is registered.
            default:
                System.out.println("jobs: layout-pushdraw, layout-linkquery, rule-designer, rule-fieldmap, rule-condition, rule-groupby, rule-bizrule, "
                        + "rule-plugins, rule-billtype, rule-xml, control-settings, wb-extcontrol, linkset, drawop-param, pushop-param, autopush-param, "
                        + "push, draw, mob-draw, mob-draw-new, convert-result, lookup-tracker");
                return;
        }
    }

    /** the sample metadata and data that the jobs run on; registered once */
    public static synchronized void setUpSampleData() {
        if (sampleDataReady) {
            return;
        }
        // The flag is set before any save runs. If one of the saves below throws, later calls
        // return at once and do not repeat the set-up.
        sampleDataReady = true;
        // The current user must be set before any save, so that whatever the platform records per
        // user is tied to USER_ID.
        RequestContext.get().setCurrUserId(USER_ID);
        // The first two rules share source and target and differ only in the audited run
        // condition. The third maps the source bill onto the order bill.
        saveRule(RULE_SRC_TGT, "源单到目标单", SOURCE_BILL, TARGET_BILL, false);
        saveRule(RULE_SRC_TGT_AUDITED, "已审核源单到目标单", SOURCE_BILL, TARGET_BILL, true);
        saveRule(RULE_SRC_ORD, "源单到订单", SOURCE_BILL, ORDER_BILL, true);
        // The orgs are saved before the source bills because saveSourceBill looks up org 1 through
        // loadFromCache and stores that object on each bill.
        saveOrg(1L, "华南公司", true);
        saveOrg(2L, "华北公司", true);
        // Each String[] is one entry row of material and qty. SRC-001 gets two rows with ids 10011
        // and 10012, and SRC-003 gets one row with id 10031.
        saveSourceBill(SRC_001, "SRC-001", "C", new String[]{"螺栓", "10"}, new String[]{"螺母", "20"});
        saveSourceBill(SRC_002, "SRC-002", "A", new String[]{"垫片", "5"});
        saveSourceBill(SRC_003, "SRC-003", "C", new String[]{"弹簧", "8"});
        saveBill(SOURCE_BILL, "示例源单");
        saveBill(TARGET_BILL, "示例目标单");
        saveBill(ORDER_BILL, "示例订单");
        // L_TGT's number equals the target entity number, so it also inserts the entity design row
        // E_demo_tgtbill. L_TGT_EXT and L_TGT_MOB point at that same entity id.
        saveLayout("L_TGT", TARGET_BILL, "BillFormModel", "示例目标单", TARGET_BILL);
        saveLayout("L_TGT_EXT", TARGET_BILL + "_ext", "BillFormModel", "目标单扩展布局", TARGET_BILL);
        saveLayout("L_TGT_MOB", TARGET_BILL + "_mobx", "MobileBillFormModel", "目标单移动布局", TARGET_BILL);
        saveLayout("L_ORD", ORDER_BILL, "BillFormModel", "示例订单", ORDER_BILL);
        // A design row for the source bill written straight to t_meta_formdesign. It has no
        // localized name and no bos_formmeta record, so it is absent from the form-metadata list
        // that saveLayout fills.
        DB.execute(DBRoute.meta, "insert into t_meta_formdesign (fid, fnumber, fmodeltype, fentityid, ftype) values (?, ?, ?, ?, '0')",
                new Object[]{"F_" + SOURCE_BILL, SOURCE_BILL, "BillFormModel", "E_" + SOURCE_BILL});
        DesignerEditors.saveDesigns();
        // The source bill's layouts are saved after DesignerEditors.saveDesigns. L_SRC's number
        // equals the entity number, so the entity design row E_demo_srcbill is inserted here.
        saveLayout("L_SRC", SOURCE_BILL, "BillFormModel", "示例源单", SOURCE_BILL);
        saveLayout("L_SRC_MOB", SOURCE_BILL + "_mobx", "MobileBillFormModel", "源单移动布局", SOURCE_BILL);
    }

    /** a rule (run only on audited bills, or on any), mapping the source bill's number, org and entry onto the target bill */
    private static void saveRule(String id, String name, String source, String target, boolean auditedOnly) {
        ConvertRuleElement rule = new ConvertRuleElement();
        rule.setId(id);
        rule.setName(new LocaleString(name));
        rule.setSourceEntityNumber(source);
        rule.setTargetEntityNumber(target);
        // Only the audited variant gets a run condition: a single filter row that compares
        // billstatus with C.
        if (auditedOnly) {
            Map<String, Object> row = new HashMap<>();
            row.put("FieldName", "billstatus");
            row.put("CompareType", "=");
            row.put("Value", "C");
            CRCondition runCondition = new CRCondition();
            runCondition.setFilterCondition(new FilterCondition());
            runCondition.getFilterCondition().getFilterRow().add(row);
            rule.setRunCondition(runCondition);
        }
        // Each pair is {target field, source field}. entrysrcno takes the source billno, so each
        // target entry row carries the number of the bill it came from, which the draw job prints
        // per row.
        String[][] fieldMap = {{"srcbillno", "billno"}, {"org", "org"}, {"material", "material"}, {"qty", "qty"}, {"entrysrcno", "billno"}};
        for (String[] field : fieldMap) {
            FieldMapItem item = new FieldMapItem();
            // Index 0 is the target key and index 1 the source key, matching the pair order above.
            item.setTargetFieldKey(field[0]);
            item.setSourceFieldKey(field[1]);
            rule.getFieldMapPolicy().getFieldMaps().add(item);
        }
        // Once saved, the rule is what loadConvertBills and loadRules return for this source and
        // target pair.
        ConvertMetaServiceHelper.saveRule(rule);
    }

    /** an audited organisation, enabled or disabled */
    static void saveOrg(long id, String name, boolean enabled) {
        // Every org is saved with status C and differs only in its enable flag, which is stored as
        // the string 1 or 0, not as a boolean.
        DynamicObject org = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_org"));
        org.set("id", id);
        org.set("number", "ORG-" + id);
        org.set("name", name);
        org.set("status", "C");
        org.set("enable", enabled ? "1" : "0");
        BusinessDataServiceHelper.save(new DynamicObject[]{org});
    }

    /** a source bill of org 1 with its entry rows (material, qty); row ids are the bill id * 10 + 1, 2, ... */
    private static void saveSourceBill(long id, String billNo, String status, String[]... rows) {
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType(SOURCE_BILL));
        bill.set("id", id);
        bill.set("billno", billNo);
        bill.set("billstatus", status);
        // Every source bill belongs to org 1. loadFromCache returns a map keyed by primary key,
        // and get(1L) takes that org's object from it.
        bill.set("org", BusinessDataServiceHelper.loadFromCache(new Object[]{1L},
                EntityMetadataCache.getDataEntityType("bos_org")).get(1L));
        // With no rows given, the bill is saved with an empty entry.
        for (String[] values : rows) {
            DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
            // The id is computed after addNew, so size() already counts the new row. For bill 1001
            // the first row gets 1001 * 10 + 1 = 10011 and the second 10012.
            row.set("id", id * 10 + bill.getDynamicObjectCollection("entryentity").size());
            row.set("material", values[0]);
            // qty is set from the string as given, for example 10 for the first row of SRC-001.
            row.set("qty", values[1]);
        }
        BusinessDataServiceHelper.save(new DynamicObject[]{bill});
    }

    /**
     * Registers a bill entity whose id and number are both the entity number, so later lookups by
     * number and by id give the same record.
     */
    private static void saveBill(String number, String name) {
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_entityobject"));
        bill.set("id", number);
        bill.set("number", number);
        bill.set("name", name);
        BusinessDataServiceHelper.save(new DynamicObject[]{bill});
    }

    /** a layout as the platform's metadata tables hold it, and as its form-metadata list shows it */
    private static void saveLayout(String id, String number, String modelType, String name, String entityNumber) {
        // Only the layout whose number equals its entity number creates the entity design row.
        // Every other layout reuses E_ plus the entity number as its fentityid without inserting
        // it again.
        if (number.equals(entityNumber)) {
            DB.execute(DBRoute.meta, "insert into t_meta_entitydesign (fid, fnumber) values (?, ?)",
                    new Object[]{"E_" + entityNumber, entityNumber});
        }
        DB.execute(DBRoute.meta, "insert into t_meta_formdesign (fid, fnumber, fmodeltype, fentityid, ftype) values (?, ?, ?, ?, '0')",
                new Object[]{id, number, modelType, "E_" + entityNumber});
        // The localized name row gets the primary key id plus _l and the zh_CN locale, joined to
        // the design row by fid.
        DB.execute(DBRoute.meta, "insert into t_meta_formdesign_l (fpkid, fid, flocaleid, fname) values (?, ?, 'zh_CN', ?)",
                new Object[]{id + "_l", id, name});
        // The same layout is also saved as a bos_formmeta record with its model type. F7 lookups
        // read layouts from these records, not from the raw tables.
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
        // One configured row: push from the source bill to the order bill with PC layout L_ORD.
        // The three mobile-layout arguments are null.
        LayoutConfigItem configured = new LayoutConfigItem(SOURCE_BILL, "push", ORDER_BILL, new String[]{"L_ORD"},
                new String[]{ORDER_BILL}, new String[]{"示例订单"}, null, null, null);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // The form receives the source bill's number under formId, and the existing rows as a JSON
        // list under configData.
        parameter.setCustomParam("formId", SOURCE_BILL);
        parameter.setCustomParam("configData", SerializationUtils.toJsonString(Arrays.asList(configured)));
        return FormView.open(parameter);
    }

    private static void layoutConfig(String formId, String option) {
        FormView view = openLayoutConfig(formId);
        say("opened " + formId + " with " + view.getModel().getEntryRowCount("entryentity") + " configured row(s)");
        // createNewEntryRow returns the index of the new row, which the later setValue and openF7
        // calls address.
        int row = view.getModel().createNewEntryRow("entryentity");
        BasedataEdit bill = view.getControl("bill");
        // The first F7 is tried before the row has an option. openF7 returns null when the form
        // refuses, and the last notification gives the form's message.
        say("F7 on bill with no option: " + (bill.openF7(row) == null ? "refused" : "opened") + ", " + lastNotification(view));
        view.getModel().setValue("option", option, row);
        ListView bills = bill.openF7(row);
        say("F7 on bill lists: " + numbers(bills));
        // Picking the target bill in the row is what the pclayout and mobilelayout F7 calls that
        // follow depend on.
        bills.select(TARGET_BILL);
        ListView pcLayouts = ((BasedataEdit) view.getControl("pclayout")).openF7(row);
        say("F7 on pclayout lists: " + numbers(pcLayouts));
        ListView mobileLayouts = ((BasedataEdit) view.getControl("mobilelayout")).openF7(row);
        say("F7 on mobilelayout lists: " + numbers(mobileLayouts));
        view.getControl("btnok").click();
        // The row is printed 1-based, so the new row after the one configured row prints as 2.
        say("btnok with no layout in row " + (row + 1) + ": " + lastNotification(view));
        pcLayouts = ((BasedataEdit) view.getControl("pclayout")).openF7(row);
        // Both target PC layouts are selected together, and L_TGT is picked for the mobile layout.
        pcLayouts.select("L_TGT", "L_TGT_EXT");
        ((BasedataEdit) view.getControl("mobilelayout")).openF7(row).select("L_TGT");
        view.getControl("btnok").click();
        say("btnok: closed=" + view.isClosed());
        @SuppressWarnings("unchecked")
        java.util.Map<String, Object> returned = SerializationUtils.fromJsonString((String) view.getReturnData(), java.util.Map.class);
        say("showContent: " + returned.get("showContent"));
        say("configData: " + returned.get("configData"));
    }

    /** the source bill's list, as the user sees it before a push */
    public static ListView openSourceList() {
        setUpSampleData();
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        // bos_list shows the bill named by setBillFormId, so the list's page data holds source
        // bills.
        parameter.setBillFormId(SOURCE_BILL);
        return (ListView) FormView.open(parameter);
    }

    /** what the platform's push hands to the convert dialog: the engine's bills and rules, the selected bills */
    public static ConvertOpParameter pushParameter(Object... pks) {
        ConvertOpParameter parameter = new ConvertOpParameter();
        parameter.setOpType(ConvertOpType.Push);
        parameter.setEntityNumber(SOURCE_BILL);
        // The parameter always claims the push right, so the dialog opens without a permission
        // check failing on the user.
        parameter.setHasRight(true);
        // Loads the target bills and rules that the saved rules allow for a push from the source
        // bill. The dialog's fbill and frule choices come from here.
        parameter.setBills(ConvertMetaServiceHelper.loadConvertBills(SOURCE_BILL, ConvertOpType.Push));
        // Each primary key becomes one selected row, in the order given.
        for (Object pk : pks) {
            parameter.getSelectedRows().add(new ListSelectedRow(pk));
        }
        return parameter;
    }

    /** opens the convert dialog from a form, as the platform's push or draw does */
    public static FormView openConvertOp(FormView parent, ConvertOpParameter parameter) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORM_CONVERTOP);
        // The whole parameter reaches the dialog as one JSON string under the opparam custom
        // param.
        showParameter.setCustomParam("opparam", SerializationUtils.toJsonString(parameter));
        // Opened as a child, the dialog shows up in the parent's getChildren(). push and draw look
        // there for the form that btnok opened.
        return parent.openChild(showParameter);
    }

    /** a new target bill, open */
    public static BillView openNewTargetBill() {
        setUpSampleData();
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(TARGET_BILL);
        return (BillView) FormView.open(parameter);
    }

    /** what the platform's draw hands to the convert dialog from the open target bill */
    public static ConvertOpParameter drawParameter(FormView target) {
        ConvertOpParameter parameter = new ConvertOpParameter();
        parameter.setOpType(ConvertOpType.Draw);
        parameter.setEntityNumber(TARGET_BILL);
        parameter.setHasRight(true);
        parameter.setBills(ConvertMetaServiceHelper.loadConvertBills(TARGET_BILL, ConvertOpType.Draw));
        // The page id of the open target bill travels with the parameter, so the draw can return
        // its rows to that bill.
        parameter.setTargetBillPageId(target.getPageId());
        return parameter;
    }

    /** the bill parameters of a bill, as its parameter form saves them */
    public static void setBillParameters(String entityNumber, boolean showReport, boolean wholeConvert, boolean onlyRunConditionRule) {
        Map<String, Object> parameters = new HashMap<>();
        // Three flags saved together; a later save for the same bill replaces the whole map, which
        // is how push clears them with an empty map.
        parameters.put("default_showreport", showReport);
        parameters.put("wholeconvert", wholeConvert);
        parameters.put("onlyrunconditionrule", onlyRunConditionRule);
        SystemParamServiceHelper.saveBillParameter(entityNumber, parameters);
    }

    /** waits for the background push that the dialog started and gives its result */
    public static ConvertOperationResult awaitBackgroundPush(FormView dialog) throws InterruptedException {
        // The dialog keeps the background task's id in its page cache under
        // BackgroundTaskManager.CACHEKEY_TASKID.
        String taskId = dialog.getPageCache().get(BackgroundTaskManager.CACHEKEY_TASKID);
        // Polls at most 500 times with 10 ms sleeps, so it waits at least about five seconds
        // before giving up.
        for (int i = 0; i < 500 && ConvertOpProgressCache.getCacheOperateResult(taskId) == null; i++) {
            Thread.sleep(10);
        }
        // Read once more after the loop. This is null if the task never cached a result within the
        // wait.
        return ConvertOpProgressCache.getCacheOperateResult(taskId);
    }

    /** the target bill's draw layouts of the source bill (its parameter pushdrawlayoutconfigdata), or none */
    public static void setDrawLayouts(boolean on) {
        // Always writes all three flags as false, so calling this replaces any bill parameters set
        // earlier for the target bill. Off means saving them with no layout key.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("default_showreport", false);
        parameters.put("wholeconvert", false);
        parameters.put("onlyrunconditionrule", false);
        if (on) {
            // One draw item from the target to the source bill: PC layout L_SRC, with L_SRC and
            // L_SRC_MOB as the mobile layouts, each with a number and a name.
            LayoutConfigItem item = new LayoutConfigItem(TARGET_BILL, "draw", SOURCE_BILL, new String[]{"L_SRC"},
                    new String[]{SOURCE_BILL}, new String[]{"示例源单"}, new String[]{"L_SRC", "L_SRC_MOB"},
                    new String[]{SOURCE_BILL, SOURCE_BILL + "_mobx"}, new String[]{"示例源单（移动）", "源单移动布局"});
            parameters.put("pushdrawlayoutconfigdata", SerializationUtils.toJsonString(Arrays.asList(item)));
        }
        SystemParamServiceHelper.saveBillParameter(TARGET_BILL, parameters);
    }

    /** a new mobile target bill, open */
    public static FormView openMobileTargetBill() {
        setUpSampleData();
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(MOBILE_TARGET_BILL);
        return FormView.open(parameter);
    }

    /** opens a mobile draw wizard as the platform's draw of a mobile bill does, with the custom params it reads */
    public static FormView openMobileDraw(FormView target, String formId, ConvertOpParameter parameter, boolean hideDrawForm) {
        // Describes the source bill's list with multi-select on. The wizard gets it serialized as
        // listFilterParameter.
        ListShowParameter sourceList = new ListShowParameter();
        sourceList.setFormId("bos_list");
        sourceList.setBillFormId(SOURCE_BILL);
        sourceList.setMultiSelect(true);
        // The serializer is given both list parameter types so it can write this
        // ListShowParameter.
        List<IDataEntityType> types = Arrays.asList(OrmUtils.getDataEntityType(ListShowParameter.class),
                OrmUtils.getDataEntityType(MobileListShowParameter.class));
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setCustomParam("opparam", SerializationUtils.toJsonString(parameter));
        showParameter.setCustomParam("hideDrawForm", hideDrawForm);
        showParameter.setCustomParam("callBackActionId", MOB_CALLBACK_ID);
        showParameter.setCustomParam("listFilterParameter", new DcJsonSerializer(types).serializeToString(sourceList, null));
        showParameter.setCustomParam("primaryField", "billno");
        showParameter.setCustomParam("secondField", "org");
        // The custom params fix the list's main field billno, its second field org, and 20 rows a
        // page.
        showParameter.setCustomParam("pageRow", 20);
        return target.openChild(showParameter);
    }

    private static void mobDraw() {
        setUpSampleData();
        // The layouts are saved before the wizard opens, and the finally block removes them even
        // when a step throws.
        setDrawLayouts(true);
        try {
            FormView target = openMobileTargetBill();
            ConvertOpParameter parameter = drawParameter(target);
            // Sets defSourceBill to the source bill before the wizard opens.
            parameter.setDefSourceBill(SOURCE_BILL);
            FormView wizard = openMobileDraw(target, FORM_CONVERTOP_MOB, parameter, false);
            say("opened " + FORM_CONVERTOP_MOB + ": source bill radios " + radios(wizard, "cardentryrowap"));
            wizard.getControl("nextstep1").click();
            say("nextstep1 with no source bill: " + lastNotification(wizard));
            // A source-bill radio's value is the bill number, an ampersand and the layout id. Here
            // that picks the source bill with layout L_SRC_MOB.
            wizard.getModel().setValue("radiogroupfield", SOURCE_BILL + "&L_SRC_MOB");
            wizard.getControl("nextstep1").click();
            say("chose 源单移动布局, nextstep1: rule radios " + radios(wizard, "cardentryrowap1") + ", step " + step(wizard));
            // upstep1 goes back to step one, and the rule radios are printed again to show what
            // the wizard keeps.
            wizard.getControl("upstep1").click();
            say("upstep1: rule radios " + radios(wizard, "cardentryrowap1") + ", step " + step(wizard));
            wizard.getControl("nextstep1").click();
            wizard.getControl("nextstep2").click();
            say("nextstep1 again, nextstep2 with no rule: " + lastNotification(wizard));
            // Picks the audited rule, so the mobile list opened by nextstep2 is built from that
            // rule.
            wizard.getModel().setValue("radiogroupfield1", RULE_SRC_TGT_AUDITED);
            wizard.getControl("nextstep2").click();
            MobileList list = wizard.getControl("mobilelistap");
            say("chose " + RULE_SRC_TGT_AUDITED + ", nextstep2: mobile list of " + list.getBillFormId() + " shows " + bills(list.getRows()));
            // After nextstep2 the parent's page cache holds the op parameter as JSON under
            // MOB_CALLBACK_ID, and it is parsed back to print its defaults.
            ConvertOpParameter cached = SerializationUtils.fromJsonString(target.getPageCache().get(MOB_CALLBACK_ID), ConvertOpParameter.class);
            say("parent's page cache under \"" + MOB_CALLBACK_ID + "\": the op parameter with defSourceBill "
                    + cached.getDefSourceBill() + ", defRuleId " + cached.getDefRuleId());
            // Selects the two audited bills, the only ones the audited rule's condition billstatus
            // = C lets through.
            list.select(SRC_001, SRC_003);
            say("selected SRC-001, SRC-003: wizard closed=" + wizard.isClosed() + ", the parent receives " + selected(wizard.getReturnData()));
        } finally {
            setDrawLayouts(false);
        }
    }

    private static void mobDrawNew() {
        FormView target = openMobileTargetBill();
        ConvertOpParameter parameter = drawParameter(target);
        // Sets srcDefSourceBill and srcDefRuleId instead of defSourceBill, to show how the new
        // wizard fills its combos from them.
        parameter.setSrcDefSourceBill(SOURCE_BILL);
        parameter.setSrcDefRuleId(RULE_SRC_TGT_AUDITED);
        FormView wizard = openMobileDraw(target, FORM_CONVERTOP_MOB_NEW, parameter, false);
        say("opened " + FORM_CONVERTOP_MOB_NEW + " with srcDefSourceBill, srcDefRuleId: combofield " + items(wizard, "combofield")
                + ", combofield1 " + items(wizard, "combofield1"));
        // Clears the rule combo to the empty string, so the nextstep1 click below shows the
        // wizard's refusal.
        wizard.getModel().setValue("combofield1", "");
        wizard.getControl("nextstep1").click();
        say("nextstep1 with no rule: " + lastNotification(wizard));
        wizard.getModel().setValue("combofield1", RULE_SRC_TGT_AUDITED);
        wizard.getControl("nextstep1").click();
        // The list opened inside the wizard is taken as the wizard's first child view.
        ListView list = (ListView) wizard.getChildren().get(0);
        say("nextstep1: opened " + list.getFormShowParameter().getFormId() + " in " + list.getFormShowParameter().getOpenStyle().getTargetKey()
                + ", showing " + bills(list.getPageData()));
        // Reads the last-used bill and rule recorded for USER_ID, the target bill and the draw
        // operation after nextstep1.
        LastBillRuleRecord record = new LastBillRuleService().getLastBillRuleRecord(USER_ID, TARGET_BILL, "draw");
        say("last-used record: bill " + record.getBill() + ", rule " + record.getRule());
        list.selectRows(SRC_001, SRC_003);
        say("selected SRC-001, SRC-003: wizard closed=" + wizard.isClosed() + ", the parent receives " + selected(wizard.getReturnData()));
        // A fresh drawParameter carries no defaults, so the combo values printed next come from
        // the last-used record.
        FormView again = openMobileDraw(target, FORM_CONVERTOP_MOB_NEW, drawParameter(target), false);
        say("opened again without defaults: combofield = " + again.getModel().getValue("combofield")
                + ", combofield1 = " + again.getModel().getValue("combofield1") + " (the last-used record)");
    }

    /**
     * Lists a container's added radio controls as value and name pairs, for example [rule_src_tgt
     * name, ...], or [] when there are none.
     */
    private static String radios(FormView view, String key) {
        StringBuilder text = new StringBuilder();
        for (Map<String, Object> radio : ((Container) view.getControl(key)).getAddedControls()) {
            text.append(text.length() == 0 ? "[" : ", ").append(radio.get("value")).append(' ').append(radio.get("name"));
        }
        return text.length() == 0 ? "[]" : text.append(']').toString();
    }

    private static Object step(FormView view) {
        // Reads the currentStep entry of the Steps control's current-step map.
        return ((Steps) view.getControl("stepsap")).getCurrentStep().get("currentStep");
    }

    /**
     * Expects the wizard's return data to be a ListSelectedRowCollection. Selecting bills 1001 and
     * 1003 prints rows 1001, 1003.
     */
    private static String selected(Object rows) {
        StringBuilder text = new StringBuilder();
        for (ListSelectedRow row : (ListSelectedRowCollection) rows) {
            text.append(text.length() == 0 ? "" : ", ").append(row.getPrimaryKeyValue());
        }
        return "rows " + text;
    }

    private static void push() {
        ListView list = openSourceList();
        say("source list: " + bills(list.getPageData()));
        // Pushes an audited bill (SRC-001) together with one that is not (SRC-002). The print
        // shows the dialog's target bill, rule and org choices for that pair.
        FormView dialog = openConvertOp(list, pushParameter(SRC_001, SRC_002));
        say("push SRC-001, SRC-002: fbill " + items(dialog, "fbill") + ", frule " + items(dialog, "frule")
                + ", frelationorg " + items(dialog, "frelationorg"));
        dialog.getModel().setValue("fbill", TARGET_BILL);
        dialog.getModel().setValue("frule", RULE_SRC_TGT);
        dialog.getControl("btnok").click();
        // After btnok the newest child of the source list is the form the push opened, printed
        // with its form id and bill form id.
        FormView opened = list.getChildren().get(list.getChildren().size() - 1);
        say("btnok: dialog closed=" + dialog.isClosed() + ", opened " + opened.getFormShowParameter().getFormId()
                + " of " + ((ListShowParameter) opened.getFormShowParameter()).getBillFormId());
        say("target bills: " + bills(((ListView) opened).getPageData()));

        // Counts every target bill (null filter, id only) so the refused push below can show that
        // no bill was added.
        int before = BusinessDataServiceHelper.load(TARGET_BILL, "id", null).length;
        ConvertOpParameter mustSelect = pushParameter(SRC_001, SRC_002);
        // With mustSelectRule set, choosing @all is expected to be refused. The dialog stays open
        // and the count stays the same.
        mustSelect.setMustSelectRule(true);
        dialog = openConvertOp(list, mustSelect);
        dialog.getModel().setValue("fbill", TARGET_BILL);
        dialog.getModel().setValue("frule", "@all");
        dialog.getControl("btnok").click();
        say("@all when a rule must be chosen: " + lastNotification(dialog) + " closed=" + dialog.isClosed()
                + ", target bills " + before + " -> " + BusinessDataServiceHelper.load(TARGET_BILL, "id", null).length);

        dialog = openConvertOp(list, pushParameter(SRC_001, SRC_002));
        dialog.getModel().setValue("fbill", TARGET_BILL);
        dialog.getModel().setValue("frule", RULE_SRC_TGT);
        // Option 2 runs the push in the background. The list's last notification is printed right
        // after the click, and the result is awaited below.
        dialog.getModel().setValue("backgroundoption", "2");
        dialog.getControl("btnok").click();
        say("background push: list shows \"" + lastNotification(list) + "\", dialog closed=" + dialog.isClosed());
        try {
            ConvertOperationResult result = awaitBackgroundPush(dialog);
            say("task ended: target bills " + result.getTargetBillIds() + ", target bills now "
                    + BusinessDataServiceHelper.load(TARGET_BILL, "id", null).length);
        } catch (InterruptedException e) {
            // An interrupted wait restores the thread's interrupt flag instead of swallowing it,
            // and the job goes on to the next scenario.
            Thread.currentThread().interrupt();
        }

        // All three bill parameters go on for the source bill, and the outer finally clears them
        // with an empty map.
        setBillParameters(SOURCE_BILL, true, true, true);
        try {
            dialog = openConvertOp(list, pushParameter(SRC_002));
            say("bill parameters on, SRC-002 (not audited): showreport=" + dialog.getModel().getValue("showreport")
                    + ", wholeconvert=" + dialog.getModel().getValue("wholeconvert") + " enabled=" + dialog.isEnabled("wholeconvert")
                    + " tip " + dialog.getControlMetadata("wholeconvert").get("tips")
                    + ", fbill " + items(dialog, "fbill") + ", frule " + items(dialog, "frule"));
            // Takes the first rule that loadRules returns for the source and target bills and
            // disables that object in place. It is not saved here.
            ConvertRuleElement rule = ConvertMetaServiceHelper.loadRules(SOURCE_BILL, TARGET_BILL).get(0);
            rule.setEnabled(false);
            try {
                // Reopening the dialog while that rule is disabled may throw KDBizException; only
                // then is the message printed, and the finally block re-enables the rule either
                // way.
                openConvertOp(list, pushParameter(SRC_002));
            } catch (KDBizException e) {
                say("with " + rule.getId() + " disabled: " + e.getMessage());
            } finally {
                rule.setEnabled(true);
            }
        } finally {
            SystemParamServiceHelper.saveBillParameter(SOURCE_BILL, new HashMap<>());
        }
    }

    private static void draw() {
        BillView target = openNewTargetBill();
        // The draw dialog opens as a child of the new target bill and is handed its page id
        // through drawParameter.
        FormView dialog = openConvertOp(target, drawParameter(target));
        say("draw into a new " + TARGET_BILL + ": fbill " + items(dialog, "fbill") + ", frule " + items(dialog, "frule")
                + ", wholeconvert visible=" + dialog.isVisible("wholeconvert") + ", showreport visible=" + dialog.isVisible("showreport"));
        dialog.getModel().setValue("fbill", SOURCE_BILL);
        dialog.getModel().setValue("frule", RULE_SRC_TGT_AUDITED);
        dialog.getControl("btnok").click();
        // After btnok the dialog's newest child is the source list under the rule's filter.
        ListView sources = (ListView) dialog.getChildren().get(dialog.getChildren().size() - 1);
        say("btnok: source list under the draw filter: " + bills(sources.getPageData()));
        // Returns SRC-001 and SRC-003. The entry rows printed after this show each row's
        // entrysrcno from the rule's field map.
        sources.selectRows(SRC_001, SRC_003);
        say("returned SRC-001, SRC-003: dialog closed=" + dialog.isClosed() + ", plug-ins on the bill: "
                + target.getFormShowParameter().getCustPlugins());
        for (DynamicObject row : target.getModel().getEntryEntity("entryentity")) {
            say("  row: " + row.getString("entrysrcno") + " " + row.getString("material") + " " + row.getString("qty"));
        }
    }

    /**
     * Prints a combo's items and value, for example [demo_tgtbill caption] = demo_tgtbill, adding
     * (hidden) when the control is not visible.
     */
    private static String items(FormView view, String key) {
        StringBuilder text = new StringBuilder();
        for (ComboItem item : ((ComboEdit) view.getControl(key)).getComboItems()) {
            text.append(text.length() == 0 ? "[" : ", ").append(item.getValue()).append(' ').append(item.getCaption());
        }
        // The builder is empty only when there are no items, so that case prints [] and otherwise
        // just the closing bracket is added.
        return text.append(text.length() == 0 ? "[]" : "]").append(view.isVisible(key) ? "" : " (hidden)")
                .append(" = ").append(view.getModel().getValue(key)).toString();
    }

    /**
     * Prints one line per bill with its entity name and primary key, then whichever of billno,
     * billstatus and srcbillno the bill has, its org's name or null, and each entry row's material
     * and qty.
     */
    private static String bills(List<DynamicObject> bills) {
        StringBuilder text = new StringBuilder();
        for (DynamicObject bill : bills) {
            text.append("\n  ").append(bill.getDataEntityType().getName()).append(' ').append(bill.getPkValue());
            for (String key : new String[]{"billno", "billstatus", "srcbillno"}) {
                // Target bills and source bills have different properties, so each key is printed
                // only when the bill has it.
                if (bill.containsProperty(key)) {
                    text.append(' ').append(key).append('=').append(bill.getString(key));
                }
            }
            DynamicObject org = bill.getDynamicObject("org");
            text.append(" org=").append(org == null ? null : org.getString("name"));
            for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
                text.append(" | ").append(row.getString("material")).append(' ').append(row.getString("qty"));
            }
        }
        return text.toString();
    }

    /**
     * A null list means the F7 was refused and prints (not opened). Otherwise it prints the number
     * and name of each listed row, separated by commas.
     */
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

    /**
     * The most recent notification on the view, or (none) when it has had none.
     */
    private static String lastNotification(FormView view) {
        List<String> notifications = view.getNotifications();
        return notifications.isEmpty() ? "(none)" : notifications.get(notifications.size() - 1);
    }

    private static void say(String text) {
        System.out.println(text);
    }

    /** the rule designer for the sample source and target bills, as the platform opens it */
    public static FormView openRuleDesigner() {
        return RuleDesigner.open(SOURCE_BILL, TARGET_BILL);
    }

    /** the factory-control settings, opened from the designer as its toolbar item btn_control_create_rule does */
    public static FormView openControlSettings(FormView designer, String sourceBill, String targetBill) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_CONTROL_SETTINGS);
        // The source and target bills reach the settings form as the custom params fsourcebill and
        // ftargetbill, which the blank-target case below leaves empty.
        parameter.setCustomParam("fsourcebill", sourceBill);
        parameter.setCustomParam("ftargetbill", targetBill);
        return designer.openChild(parameter);
    }

    /** the row of an entry whose key column holds the value, or -1 */
    public static int rowOf(FormView view, String entryKey, String keyField, String value) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(entryKey);
        for (int row = 0; row < rows.size(); row++) {
            if (value.equals(rows.get(row).get(keyField))) {
                return row;
            }
        }
        return -1;
    }

    private static void controlSettings() {
        FormView designer = openRuleDesigner();
        FormView settings = openControlSettings(designer, SOURCE_BILL, TARGET_BILL);
        say("opened " + FORM_CONTROL_SETTINGS + " for " + SOURCE_BILL + " -> " + TARGET_BILL);
        printControlSettings(settings);
        say("tick must-input: billno, entryentity.material; tick btn_create_rule and btn_carry_create_rule");
        // Finds the rows by field number instead of fixed indexes, because the settings form
        // builds the field-map rows itself.
        settings.getModel().setValue("fieldmap_field_must", true, rowOf(settings, "entryentity_fieldmap", "fieldmap_field_number", "billno"));
        settings.getModel().setValue("fieldmap_field_must", true, rowOf(settings, "entryentity_fieldmap", "fieldmap_field_number", "material"));
        settings.getModel().setValue("btn_create_rule", true);
        settings.getModel().setValue("btn_carry_create_rule", true);
        EntryGrid linkGrid = settings.getControl("entryentity_link");
        // Ticks the whole must column of the link grid and then clears it, printing the column
        // after each.
        linkGrid.checkColAll("link_field_must", true);
        say("select-all on the link grid: " + mustColumn(settings, "link"));
        linkGrid.checkColAll("link_field_must", false);
        say("clear-all on the link grid: " + mustColumn(settings, "link"));
        settings.getControl("btnok").click();
        say("btnok: closed=" + settings.isClosed() + ", designer shows: " + lastNotification(designer));
        // Takes the most recent application log entry, written after btnok, and prints its
        // business object, operation name and description.
        AppLogInfo log = ServiceFactory.getLogs().get(ServiceFactory.getLogs().size() - 1);
        say("log: " + log.getBizObjID() + " " + log.getOpName() + " " + log.getOpDescription());
        // Reopening for the same bills shows what btnok stored, printed in the same format as the
        // first view.
        FormView reopened = openControlSettings(designer, SOURCE_BILL, TARGET_BILL);
        say("reopened:");
        printControlSettings(reopened);
        // An empty target bill is passed so the notification the form raises is printed.
        FormView blank = openControlSettings(designer, SOURCE_BILL, "");
        say("opened with a blank target bill: " + lastNotification(blank));
    }

    /**
     * For each tab's entry grid, prints each row's field name with a must or locked mark. Unticked
     * editable rows print just the name. A ticked locked row prints [must, locked], and an
     * unticked locked one prints [, locked].
     */
    private static void printControlSettings(FormView settings) {
        say("  btn_create_rule=" + settings.getModel().getValue("btn_create_rule")
                + ", btn_carry_create_rule=" + settings.getModel().getValue("btn_carry_create_rule"));
        for (String tab : CONTROL_SETTINGS_TABS) {
            StringBuilder text = new StringBuilder();
            DynamicObjectCollection rows = settings.getModel().getEntryEntity("entryentity_" + tab);
            for (int row = 0; row < rows.size(); row++) {
                DynamicObject data = rows.get(row);
                text.append(row == 0 ? "" : ", ").append(data.get(tab + "_field_name"))
                        .append(Boolean.TRUE.equals(data.get(tab + "_field_must")) ? " [must" : " [")
                        .append(settings.isEnable(tab + "_field_must", row) ? "" : ", locked").append("]");
            }
            // replace removes the empty brackets of plain rows, and an entry with no rows prints
            // (no rows).
            say("  " + tab + ": " + (rows.isEmpty() ? "(no rows)" : text.toString().replace(" []", "")));
        }
    }

    /**
     * Prints each row of a tab as field number = must flag, for example billno=true, to show the
     * effect of select-all and clear-all.
     */
    private static String mustColumn(FormView settings, String tab) {
        StringBuilder text = new StringBuilder();
        for (DynamicObject row : settings.getModel().getEntryEntity("entryentity_" + tab)) {
            text.append(text.length() == 0 ? "" : ", ").append(row.get(tab + "_field_number")).append("=").append(row.get(tab + "_field_must"));
        }
        return text.toString();
    }

    /** the write-back rule designer with the rule's extension-control elements in its page cache */
    public static FormView openWriteBackDesigner() {
        // The designer is opened first, so that refreshExtControlElements can store the two
        // elements on it.
        setUpSampleData();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_WRITEBACK_RULE);
        FormView designer = FormView.open(parameter);
        // One global element with check_global_coltbncopy set, and one multi-select formula
        // element whose only param is wb_qty.
        ExtControlElement global = ExtControlElement.createNewInstanceByGlobalCondition(ExtControlModelEnum.BASE_INFO_WB.getType());
        global.getExtControlParam().addParam(new ExtControlParam.Param("check_global_coltbncopy", true));
        ExtControlElement formulas = ExtControlElement.createNewInstanceByMultiSelect(ExtControlModelEnum.REWRITE_FORMULA_WB.getType());
        formulas.getExtControlParam().addParam(new ExtControlParam.Param("wb_qty", true, false, true));
        new WBDataHelper().refreshExtControlElements(designer, Arrays.asList(global, formulas));
        return designer;
    }

    /** the write-back extension-control form, opened from the designer with the rule's formulas and business rules; its rows built from each model */
    public static FormView openWriteBackExtControl(FormView designer) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_EXTCLOSE_WRITEBACK);
        // The child gets the rule's two write-back formulas and its one business rule, each as an
        // ExtControlParam JSON string keyed by the WBExtControlConstant custom-param names.
        parameter.setCustomParam(WBExtControlConstant.FORMPARMETER_CUSTOMPARAM_REWRITEFORMUAL_WB, SerializationUtils.toJsonString(new ExtControlParam()
                .addParam(new ExtControlParam.Param("wb_qty", "反写数量")).addParam(new ExtControlParam.Param("wb_amount", "反写金额"))));
        parameter.setCustomParam(WBExtControlConstant.FORMPARMETER_CUSTOMPARAM_BUSINESSRULE_WB, SerializationUtils.toJsonString(new ExtControlParam()
                .addParam(new ExtControlParam.Param("br_close", "关闭源单行"))));
        FormView child = designer.openChild(parameter);
        // Each WB view model builds its params from the show parameter, and each param becomes one
        // new row of that model's entry, with the number and name filled in.
        for (WBViewExtControlModel model : ExtControlModelFactory.getWBViewModelListener()) {
            for (ExtControlParam.Param param : model.buildParamExtclose4MultiSelectRow(parameter).getParams()) {
                int row = child.getModel().createNewEntryRow(model.getEntryKey());
                child.getModel().setValue(model.getTableColumn4Number(), param.getKey(), row);
                child.getModel().setValue(model.getTableColumn4Name(), param.getDesc(), row);
            }
        }
        return child;
    }

    /** a plug-in standing for the form the write-back designer runs WBDataHelper from */
    public static AbstractFormPlugin pluginOf(FormView view) {
        // An empty anonymous plug-in bound to the given view, so that WBDataHelper's plug-in
        // methods can be called against a form with no plug-in of its own.
        AbstractFormPlugin plugin = new AbstractFormPlugin() {
        };
        plugin.setView(view);
        return plugin;
    }

    private static void wbExtControl() {
        FormView designer = openWriteBackDesigner();
        WBDataHelper helper = new WBDataHelper();
        // Prints the elements stored on the designer before the child form exists, to compare with
        // the print after doReceiveXML.
        say("designer's elements: " + elementsText(helper.getExtControlElements(designer)));
        FormView child = openWriteBackExtControl(designer);
        // loadView runs against the child with the same model list that openWriteBackExtControl
        // used to build its rows.
        helper.loadView(pluginOf(child), ExtControlModelFactory.getWBViewModelListener());
        say("loaded into " + FORM_EXTCLOSE_WRITEBACK + ":");
        printWriteBackExtControl(child);
        say("the user ticks check_global_colbtnext and allows editing of wb_amount");
        child.getModel().setValue("check_global_colbtnext", true);
        // Turns on editing (rewrite_formula_col1) only for the wb_amount formula row, which rowOf
        // finds by number.
        child.getModel().setValue("rewrite_formula_col1", true, rowOf(child, "rewrite_formula_entry", "rewrite_formula_num", "wb_amount"));
        // The designer's plug-in receives the child's page id, and the designer's elements are
        // then printed again to show what it took from the child.
        helper.doReceiveXML(pluginOf(designer), child.getPageId());
        say("designer's elements now: " + elementsText(helper.getExtControlElements(designer)));
    }

    /**
     * For each model, prints its global controls' values followed by a bar when it has a global
     * container, then each row as number(edit=...). nodelete is added only for models with a
     * prohibit-delete column.
     */
    private static void printWriteBackExtControl(FormView child) {
        for (WBViewExtControlModel model : ExtControlModelFactory.getWBViewModelListener()) {
            StringBuilder text = new StringBuilder("  " + model.getTitle() + ":");
            if (!model.getGlobalContainer().isEmpty()) {
                for (Control item : ((Container) child.getControl(model.getGlobalContainer())).getItems()) {
                    text.append(" ").append(item.getKey()).append("=").append(child.getModel().getValue(item.getKey()));
                }
                text.append(" |");
            }
            for (DynamicObject row : child.getModel().getEntryEntity(model.getEntryKey())) {
                text.append(" ").append(row.get(model.getTableColumn4Number())).append("(edit=").append(row.get(model.getTableColumn4EnableEdit()));
                if (model.getTableColumn4ProhibitDelete() != null) {
                    text.append(", nodelete=").append(row.get(model.getTableColumn4ProhibitDelete()));
                }
                text.append(")");
            }
            say(text.toString());
        }
    }

    /**
     * Sorts the caller's list in place by model type and then type, and skips elements with no
     * params. Type 1 prints as global and any other type as rows, followed by each param key, with
     * a no-delete mark where set.
     */
    private static String elementsText(List<ExtControlElement> elements) {
        StringBuilder text = new StringBuilder();
        elements.sort(java.util.Comparator.comparingInt(ExtControlElement::getModelType).thenComparingInt(ExtControlElement::getType));
        for (ExtControlElement element : elements) {
            if (element.getExtControlParam().getParams().isEmpty()) {
                continue;
            }
            text.append("\n  model ").append(element.getModelType()).append(element.getType() == 1 ? " global:" : " rows:");
            for (ExtControlParam.Param param : element.getExtControlParam().getParams()) {
                text.append(" ").append(param.getKey()).append(param.isNoDelete() ? "(no delete)" : "");
            }
        }
        return text.toString();
    }
}

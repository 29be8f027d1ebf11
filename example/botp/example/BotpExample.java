package botp.example;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.botp.extcontrol.common.WBExtControlConstant;
import kd.bos.designer.botp.extcontrol.helper.WBDataHelper;
import kd.bos.designer.botp.extcontrol.model.WBViewExtControlModel;
import kd.bos.designer.botp.extcontrol.model.factory.ExtControlModelFactory;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.log.api.AppLogInfo;
import kd.bos.form.plugin.botp.layout.LayoutConfigItem;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;
import kd.bos.service.ServiceFactory;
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
    public static final String FORM_CONVERT_RULE = "botp_convertrule";
    public static final String FORM_CONTROL_SETTINGS = "botp_control_settings";
    public static final String FORM_WRITEBACK_RULE = "botp_writebackrule";
    public static final String FORM_EXTCLOSE_WRITEBACK = "botp_extclose_writeback";
    /** the tabs of the factory-control settings, by their entry grids */
    public static final String[] CONTROL_SETTINGS_TABS = {"base", "link", "fieldmap", "billtype", "attch", "group",
            "filter", "biz", "plugin", "option"};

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
            case "pushop-param":
                DesignerEditors.pushParameterJob();
                break;
            case "autopush-param":
                DesignerEditors.autoPushJob();
                break;
            case "rule-designer":
                RuleDesigner.run();
                break;
            case "control-settings":
                controlSettings();
                break;
            case "wb-extcontrol":
                wbExtControl();
                break;
            default:
                System.out.println("jobs: layout-pushdraw, layout-linkquery, control-settings, wb-extcontrol, linkset, drawop-param, pushop-param, autopush-param");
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
        DB.execute(DBRoute.meta, "insert into t_meta_formdesign (fid, fnumber, fmodeltype, fentityid, ftype) values (?, ?, ?, ?, '0')",
                new Object[]{"F_" + SOURCE_BILL, SOURCE_BILL, "BillFormModel", "E_" + SOURCE_BILL});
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

    /** the rule designer for the sample source and target bills, as the platform opens it */
    public static FormView openRuleDesigner() {
        return RuleDesigner.open(SOURCE_BILL, TARGET_BILL);
    }

    /** the factory-control settings, opened from the designer as its toolbar item btn_control_create_rule does */
    public static FormView openControlSettings(FormView designer, String sourceBill, String targetBill) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_CONTROL_SETTINGS);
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
        settings.getModel().setValue("fieldmap_field_must", true, rowOf(settings, "entryentity_fieldmap", "fieldmap_field_number", "billno"));
        settings.getModel().setValue("fieldmap_field_must", true, rowOf(settings, "entryentity_fieldmap", "fieldmap_field_number", "material"));
        settings.getModel().setValue("btn_create_rule", true);
        settings.getModel().setValue("btn_carry_create_rule", true);
        EntryGrid linkGrid = settings.getControl("entryentity_link");
        linkGrid.checkColAll("link_field_must", true);
        say("select-all on the link grid: " + mustColumn(settings, "link"));
        linkGrid.checkColAll("link_field_must", false);
        say("clear-all on the link grid: " + mustColumn(settings, "link"));
        settings.getControl("btnok").click();
        say("btnok: closed=" + settings.isClosed() + ", designer shows: " + lastNotification(designer));
        AppLogInfo log = ServiceFactory.getLogs().get(ServiceFactory.getLogs().size() - 1);
        say("log: " + log.getBizObjID() + " " + log.getOpName() + " " + log.getOpDescription());
        FormView reopened = openControlSettings(designer, SOURCE_BILL, TARGET_BILL);
        say("reopened:");
        printControlSettings(reopened);
        FormView blank = openControlSettings(designer, SOURCE_BILL, "");
        say("opened with a blank target bill: " + lastNotification(blank));
    }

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
            say("  " + tab + ": " + (rows.isEmpty() ? "(no rows)" : text.toString().replace(" []", "")));
        }
    }

    private static String mustColumn(FormView settings, String tab) {
        StringBuilder text = new StringBuilder();
        for (DynamicObject row : settings.getModel().getEntryEntity("entryentity_" + tab)) {
            text.append(text.length() == 0 ? "" : ", ").append(row.get(tab + "_field_number")).append("=").append(row.get(tab + "_field_must"));
        }
        return text.toString();
    }

    /** the write-back rule designer with the rule's extension-control elements in its page cache */
    public static FormView openWriteBackDesigner() {
        setUpSampleData();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_WRITEBACK_RULE);
        FormView designer = FormView.open(parameter);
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
        parameter.setCustomParam(WBExtControlConstant.FORMPARMETER_CUSTOMPARAM_REWRITEFORMUAL_WB, SerializationUtils.toJsonString(new ExtControlParam()
                .addParam(new ExtControlParam.Param("wb_qty", "反写数量")).addParam(new ExtControlParam.Param("wb_amount", "反写金额"))));
        parameter.setCustomParam(WBExtControlConstant.FORMPARMETER_CUSTOMPARAM_BUSINESSRULE_WB, SerializationUtils.toJsonString(new ExtControlParam()
                .addParam(new ExtControlParam.Param("br_close", "关闭源单行"))));
        FormView child = designer.openChild(parameter);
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
        AbstractFormPlugin plugin = new AbstractFormPlugin() {
        };
        plugin.setView(view);
        return plugin;
    }

    private static void wbExtControl() {
        FormView designer = openWriteBackDesigner();
        WBDataHelper helper = new WBDataHelper();
        say("designer's elements: " + elementsText(helper.getExtControlElements(designer)));
        FormView child = openWriteBackExtControl(designer);
        helper.loadView(pluginOf(child), ExtControlModelFactory.getWBViewModelListener());
        say("loaded into " + FORM_EXTCLOSE_WRITEBACK + ":");
        printWriteBackExtControl(child);
        say("the user ticks check_global_colbtnext and allows editing of wb_amount");
        child.getModel().setValue("check_global_colbtnext", true);
        child.getModel().setValue("rewrite_formula_col1", true, rowOf(child, "rewrite_formula_entry", "rewrite_formula_num", "wb_amount"));
        helper.doReceiveXML(pluginOf(designer), child.getPageId());
        say("designer's elements now: " + elementsText(helper.getExtControlElements(designer)));
    }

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

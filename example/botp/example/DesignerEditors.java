/*
 * Builds sample designer metadata and drives the BOTP property editors over it as the entity
 * designer would. The metadata is a target bill, an extension of it, a source bill and a partner
 * tenant's collaborative conversion data. Every editor is opened through parameter(), which first
 * calls BotpExample.setUpSampleData and then passes the designed entity's items under "context"
 * and the edited value under "value". The item maps come from item() and entity(), and
 * targetBillItems embeds linkSet(), so the saved design and the link-set editor's value share one
 * shape. Each job method opens an editor, sets values, clicks rows and buttons, answers child
 * forms and prints what the view shows through say().
 */
package botp.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.CtConvertBill;
import kd.bos.entity.ctbotp.CtDataCenter;
import kd.bos.entity.ctbotp.CtTenantData;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.runtime.CtConvertOpRule;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.extensible.ExtLockTypeEnum;
import kd.bos.metadata.extensible.ExtensibleDao;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;

/**
 * The jobs of the entity designer's property editors: the link set and the operation parameters. The example does
 * the designer's part: it opens each editor with the designed entity's items ("context") and the value being edited.
 */
public class DesignerEditors {
    /**
     * Form ids of the four editors: link set, draw operation parameter, push operation parameter
     * and auto-push business rule.
     */
    public static final String FORM_LINKSET = "botp_linkset";
    public static final String FORM_DRAWOP = "botp_drawopparameter";
    public static final String FORM_PUSHOP = "botp_pushopparameter";
    public static final String FORM_AUTOPUSH = "botp_autopushopbizrule";
    /**
     * Design ids of the sample bills; the extension's id is also the itemId the link-set editor
     * gets when opened with extension true.
     */
    public static final String TARGET_ID = "E_demo_tgtbill";
    public static final String TARGET_EXT_ID = "E_demo_tgtbill_ext";
    public static final String SOURCE_ID = "E_demo_srcbill";
    /**
     * Name of the system property that autoPushJob sets to "true" only around one extra open of
     * the auto-push editor, and clears right after.
     */
    public static final String NOHIDE_AUDIT = "BOS_BOTP_AUTOPUSH_NOHIDE_AUDIT";

    /** the designs of the sample bills, and an extension of the target bill whose link set is under the special lock */
    static void saveDesigns() {
        // The target design is built from the same item list that targetBillItems hands to the
        // editors, so the saved metadata and the editor context agree.
        MetadataDao.save(EntityMetadataUtil.getEntityMetadata(targetBillItems(TARGET_ID, BotpExample.TARGET_BILL)));
        // The extension reuses the target's items under its own id and a key ending in "_ext".
        EntityMetadata extension = EntityMetadataUtil.getEntityMetadata(targetBillItems(TARGET_EXT_ID, BotpExample.TARGET_BILL + "_ext"));
        // Setting the parent id to TARGET_ID is what makes this design an extension of the target
        // bill rather than a separate bill.
        extension.setParentId(TARGET_ID);
        MetadataDao.save(extension);
        // Puts the special lock on the extension's "LinkSet" property; linkSetJob opens this
        // extension and prints whether the first row's cells are disabled.
        ExtensibleDao.setExtLockType("Field", TARGET_EXT_ID, "LinkSet", ExtLockTypeEnum.speciallock);
        MetadataDao.save(EntityMetadataUtil.getEntityMetadata(sourceBillItems()));
        // Stored under the current request's tenant and account and the source bill's number. The
        // numbers chosen in partnerTenant are the ones pushParameterJob later picks:
        // partner_tenant, partner_dc, partner_recbill and ct_rule_rev.
        CtConvertMetaServiceHelper.saveTenantData(RequestContext.get().getTenantId(), RequestContext.get().getAccountId(),
                BotpExample.SOURCE_BILL, partnerTenant());
    }

    /** a partner tenant whose data center takes the source bill as its receipt bill, with a forward and a reverse rule */
    private static CtTenantData partnerTenant() {
        // The chain is built inside out: the bill carries the rules, the data center holds the
        // bill, and the tenant holds the data center.
        CtConvertBill bill = new CtConvertBill();
        bill.setEntityNumber("partner_recbill");
        bill.setEntityName("协同收货单");
        // The forward rule takes its sync type from SyncTypeEnum, while the reverse rule uses the
        // literal "reverse". pushParameterJob sets synctype to that same literal and prints the
        // ctrule offers before and after.
        bill.getRules().add(ctRule("ct_rule_fwd", "收货单正向同步", SyncTypeEnum.FORWARD.getValue()));
        bill.getRules().add(ctRule("ct_rule_rev", "收货单反向同步", "reverse"));
        CtDataCenter dataCenter = new CtDataCenter();
        dataCenter.setDataCenterNumber("partner_dc");
        dataCenter.setDataCenterName("协同数据中心");
        // Keyed by the bill's own entity number, and the tenant keys the data center by its
        // number, so each level can be found by the number the editor's combos return.
        dataCenter.getBills().put(bill.getEntityNumber(), bill);
        CtTenantData tenant = new CtTenantData();
        tenant.setTenantNumber("partner_tenant");
        tenant.setTenantName("协同租户");
        tenant.getDataCenter().put(dataCenter.getDataCenterNumber(), dataCenter);
        return tenant;
    }

    private static CtConvertOpRule ctRule(String id, String name, String syncType) {
        CtConvertOpRule rule = new CtConvertOpRule();
        rule.setRuleId(id);
        rule.setRuleName(name);
        rule.setSyncType(syncType);
        return rule;
    }

    /**
     * One designer item as a map; "_Type_" names the element type, and "ParentId" is the id of the
     * containing entity, null for head fields and the main entity. LinkedHashMap keeps the keys in
     * the order written.
     */
    private static Map<String, Object> item(String type, String id, String key, String name, String parentId) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("_Type_", type);
        item.put("Id", id);
        item.put("Key", key);
        item.put("Name", name);
        item.put("ParentId", parentId);
        return item;
    }

    /**
     * Entities are items with a TableName as well.
     */
    private static Map<String, Object> entity(String type, String id, String key, String name, String parentId, String table) {
        Map<String, Object> entity = item(type, id, key, name, parentId);
        entity.put("TableName", table);
        return entity;
    }

    /** the items of the target bill as the designer holds them: head, entry, sub-entry and their fields */
    public static List<Map<String, Object>> targetBillItems(String rootId, String key) {
        Map<String, Object> root = entity("MainEntity", rootId, key, "示例目标单", null, "t_demo_tgtbill");
        root.put("ModelType", "BillFormModel");
        root.put("BizappId", "demo_app");
        // Embedding linkSet() here means both the saved design and the editor context carry the
        // same one-item link set.
        root.put("LinkSet", linkSet());
        // Fields with a null ParentId sit on the head, while F_qty and F_bigqty hang under
        // E_entry. The sub-entry's parent is E_entry, not the root. F_qty is the control field
        // named by linkSet(). The list is a fresh ArrayList, so callers may add to it.
        return new ArrayList<>(Arrays.asList(root,
                item("DecimalField", "F_amount", "amount", "金额", null),
                item("IntegerField", "F_count", "count", "件数", null),
                entity("EntryEntity", "E_entry", "entryentity", "明细", rootId, "t_demo_tgtbill_e"),
                item("DecimalField", "F_qty", "qty", "数量", "E_entry"),
                item("BigIntField", "F_bigqty", "bigqty", "大数量", "E_entry"),
                entity("SubEntryEntity", "E_subentry", "subentryentity", "子明细", "E_entry", "t_demo_tgtbill_se")));
    }

    /**
     * The source bill's items are only the head and one entry, with no fields and no link set.
     */
    public static List<Map<String, Object>> sourceBillItems() {
        Map<String, Object> root = entity("MainEntity", SOURCE_ID, BotpExample.SOURCE_BILL, "示例源单", null, "t_demo_srcbill");
        root.put("ModelType", "BillFormModel");
        return new ArrayList<>(Arrays.asList(root,
                entity("EntryEntity", "E_srcentry", "entryentity", "明细", SOURCE_ID, "t_demo_srcbill_e")));
    }

    /** the target bill's link set: its entry linked through t_demo_tgtbill_e_lk, controlled by the quantity */
    public static Map<String, Object> linkSet() {
        Map<String, Object> item = new LinkedHashMap<>();
        // The item's parent entity is the target's entry E_entry, and CtrlFldIds names the control
        // field by its field id F_qty, not by its key "qty".
        item.put("ParentEntityId", "E_entry");
        item.put("LinkEntityKey", "entryentity_lk");
        item.put("TableName", "t_demo_tgtbill_e_lk");
        item.put("CtrlFldIds", "F_qty");
        Map<String, Object> linkSet = new LinkedHashMap<>();
        // Wrapped in an ArrayList so the editor value built on top of it can still grow.
        linkSet.put("Items", new ArrayList<>(Collections.singletonList(item)));
        return linkSet;
    }

    /**
     * Shared by every open method. Sample data is set up again on each open. "context" is a list
     * holding one item list, one entry per designed entity.
     */
    private static FormShowParameter parameter(String formId, List<Map<String, Object>> items, Object value) {
        BotpExample.setUpSampleData();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("context", new ArrayList<>(Collections.singletonList(items)));
        parameter.setCustomParam("value", value);
        return parameter;
    }

    /** opens the link-set editor of the target bill, or of its extension, on the link set with one item */
    public static FormView openLinkSet(boolean extension) {
        // The id and key are chosen together, so the extension gets TARGET_EXT_ID with the "_ext"
        // key and the base bill gets TARGET_ID with the plain key.
        String id = extension ? TARGET_EXT_ID : TARGET_ID;
        String key = extension ? BotpExample.TARGET_BILL + "_ext" : BotpExample.TARGET_BILL;
        Map<String, Object> value = linkSet();
        // The value starts as the design's link set and gains one write-back plugin and one
        // conversion-rule plugin. linkSetJob reads these back through the "plugin" and
        // "convruleplugin" fields.
        Map<String, Object> plugin = new LinkedHashMap<>();
        plugin.put("ClassName", "demo.DemoWriteBackPlugin");
        value.put("PlugIns", new ArrayList<>(Collections.singletonList(plugin)));
        Map<String, Object> convRulePlugin = new LinkedHashMap<>();
        convRulePlugin.put("ClassName", "demo.DemoConvRulePlugin");
        value.put("ConvRulePlugIns", new ArrayList<>(Collections.singletonList(convRulePlugin)));
        FormShowParameter parameter = parameter(FORM_LINKSET, targetBillItems(id, key), value);
        // These three parameters tell the editor which item and which property of it are being
        // edited; the other editors get only context and value.
        parameter.setCustomParam("itemId", id);
        parameter.setCustomParam("metaType", "Entity");
        parameter.setCustomParam("propertyName", "LinkSet");
        return FormView.open(parameter);
    }

    public static FormView openDrawParameter(String parameterJson) {
        // The draw editor gets the target bill's items; openPushParameter and openAutoPush get the
        // source bill's.
        return FormView.open(parameter(FORM_DRAWOP, targetBillItems(TARGET_ID, BotpExample.TARGET_BILL), parameterJson));
    }

    public static FormView openPushParameter(String parameterJson) {
        return FormView.open(parameter(FORM_PUSHOP, sourceBillItems(), parameterJson));
    }

    public static FormView openAutoPush(String parameterJson) {
        return FormView.open(parameter(FORM_AUTOPUSH, sourceBillItems(), parameterJson));
    }

    /** the values of the combo's items that the user sees */
    public static List<String> visibleItems(FormView view, String key) {
        List<String> values = new ArrayList<>();
        // The cast assumes the control under key is a ComboEdit.
        for (ComboItem item : ((ComboEdit) view.getControl(key)).getComboItems()) {
            if (item.isItemVisible()) {
                // Each visible item is printed as its value, followed by a space and its caption
                // when one is set; a value "billhead" with caption "Head" prints as "billhead
                // Head", and with a null or empty caption as "billhead".
                values.add(item.getValue() + (item.getCaption() == null || item.getCaption().toString().isEmpty() ? "" : " " + item.getCaption()));
            }
        }
        return values;
    }

    static void linkSetJob() {
        // The job runs on the extension, so the special lock set in saveDesigns applies to what it
        // prints.
        FormView view = openLinkSet(true);
        say("opened " + FORM_LINKSET + " for the extension " + TARGET_EXT_ID + " of " + TARGET_ID);
        say("trackertable: " + value(view, "trackertable") + ", wbsnaptable: " + value(view, "wbsnaptable")
                + ", plugin: " + value(view, "plugin") + ", convruleplugin: " + value(view, "convruleplugin"));
        // isEnable is negated, so "true" in the output means the first row's parent-entity cell is
        // disabled.
        say("row 1: " + row(view, 0) + "; cells locked (special extension lock): "
                + !view.isEnable("parententityid", 0) + ", client: " + view.getClientCalls());
        EntryGrid grid = view.getControl("entryentity_lk");
        grid.clickRow(0);
        say("click row 1: btndel enabled=" + view.isEnable("btndel", -1) + ", parent entities offered: " + visibleItems(view, "parententityid"));
        // The new row is appended, and its returned index is used for every later step so the job
        // works on that row and not on row 0.
        int row = view.getModel().createNewEntryRow("entryentity_lk");
        grid.clickRow(row);
        say("click new row 2: btndel enabled=" + view.isEnable("btndel", -1));
        view.getModel().setValue("parententityid", "billhead", row);
        say("parent entity billhead: row 2: " + row(view, row));
        // Clicking ctrlfielddesc opens a picker as a child view, and the newest child is the last
        // one in getChildren.
        view.getControl("ctrlfielddesc").click();
        FormView picker = view.getChildren().get(view.getChildren().size() - 1);
        say("ctrlfielddesc opens " + picker.getFormShowParameter().getFormId() + " with "
                + picker.getFormShowParameter().getCustomParam("treenodes"));
        // The data is returned before the picker closes, and the next print shows how it landed in
        // the new row.
        picker.returnDataToParent("F_amount");
        picker.close();
        say("picked F_amount: row 2: " + row(view, row));
        view.getControl("plugin").click();
        FormView plugins = view.getChildren().get(view.getChildren().size() - 1);
        say("plugin opens " + plugins.getFormShowParameter().getFormId() + " with " + plugins.getFormShowParameter().getCustomParam("value"));
        Map<String, Object> plugin = new LinkedHashMap<>();
        plugin.put("ClassName", "demo.OtherWriteBackPlugin");
        Map<String, Object> returned = new LinkedHashMap<>();
        // The plugin editor answers with a map whose "value" key holds the new plugin list,
        // replacing the one opened with.
        returned.put("value", new ArrayList<>(Collections.singletonList(plugin)));
        plugins.returnDataToParent(returned);
        plugins.close();
        say("plugin after ide_plugins: " + value(view, "plugin"));
        view.getControl("btnok").click();
        // The return data is serialized to JSON so the whole edited link set prints on one line.
        say("btnok: closed=" + view.isClosed() + ", returns " + SerializationUtils.toJsonString(view.getReturnData()));
    }

    /**
     * Prints one link-set row as key=value pairs for five columns, separated by ", "; the
     * separator is skipped while the builder is still empty.
     */
    private static String row(FormView view, int row) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"parententityid", "linkentitykey", "tablename", "ctrlfield", "ctrlfielddesc"}) {
            text.append(text.length() == 0 ? "" : ", ").append(key).append("=").append(view.getModel().getValue(key, row));
        }
        return text.toString();
    }

    static void drawParameterJob() {
        // Opened with a null value, so the editor starts without saved parameters.
        FormView view = openDrawParameter(null);
        say("opened " + FORM_DRAWOP + " for " + BotpExample.TARGET_BILL);
        say("sourcebill offers: " + visibleItems(view, "sourcebill") + "; clearentrys offers: " + visibleItems(view, "clearentrys"));
        say("duplicateentryremove visible: " + view.isVisible("duplicateentryremove"));
        // duplicateentryremove's visibility is printed before and after this tick to show how it
        // depends on duplicateremove.
        view.getModel().setValue("duplicateremove", true);
        say("duplicateremove ticked: duplicateentryremove visible: " + view.isVisible("duplicateentryremove"));
        // This btnok click comes before any source bill or rule is chosen, and its outcome is read
        // from the editor's last notification.
        view.getModel().setValue("hidedrawform", true);
        view.getControl("btnok").click();
        say("hidedrawform ticked, btnok: " + lastNotification(view));
        // The source bill is chosen before the rule, and the rule offers are printed in between,
        // because the rule choices are read after the bill is set.
        view.getModel().setValue("sourcebill", BotpExample.SOURCE_BILL);
        say("sourcebill " + BotpExample.SOURCE_BILL + ": rule offers " + visibleItems(view, "rule"));
        view.getModel().setValue("rule", "rule_src_tgt");
        view.getModel().setValue("clearentrys", "entryentity");
        view.getModel().setValue("duplicateentryremove", true);
        view.getControl("btnok").click();
        say("btnok: closed=" + view.isClosed() + ", returns " + view.getReturnData());
    }

    static void pushParameterJob() {
        FormView view = openPushParameter(null);
        say("opened " + FORM_PUSHOP + " for " + BotpExample.SOURCE_BILL);
        say("targetbill offers: " + visibleItems(view, "targetbill") + "; rule offers: " + visibleItems(view, "rule"));
        say("controlfield offers: " + visibleItems(view, "controlfield") + "; ttenantcode offers: " + visibleItems(view, "ttenantcode"));
        // As in the draw job, btnok is tried before a target bill is chosen.
        view.getModel().setValue("hidepushform", true);
        view.getControl("btnok").click();
        say("hidepushform ticked, btnok: " + lastNotification(view));
        view.getModel().setValue("targetbill", BotpExample.TARGET_BILL);
        say("targetbill " + BotpExample.TARGET_BILL + ": rule offers " + visibleItems(view, "rule"));
        view.getModel().setValue("mustselectrule", true);
        view.getModel().setValue("controlfield", "org");
        // The partner choices follow their chain: tenant, then data center ("taccountid"), then
        // partner bill, then rule. Each one is set before the next combo's offers are printed.
        view.getModel().setValue("ttenantcode", "partner_tenant");
        say("ttenantcode partner_tenant: taccountid offers " + visibleItems(view, "taccountid"));
        view.getModel().setValue("taccountid", "partner_dc");
        say("taccountid partner_dc: cttargetbill offers " + visibleItems(view, "cttargetbill"));
        view.getModel().setValue("cttargetbill", "partner_recbill");
        say("cttargetbill partner_recbill: ctrule offers " + visibleItems(view, "ctrule"));
        // The ctrule offers are printed again after the sync type changes, to compare them with
        // the offers under the default sync type.
        view.getModel().setValue("synctype", "reverse");
        say("synctype reverse: ctrule offers " + visibleItems(view, "ctrule"));
        view.getModel().setValue("ctrule", "ct_rule_rev");
        view.getModel().setValue("rule", "rule_src_tgt");
        view.getControl("btnok").click();
        say("btnok: closed=" + view.isClosed() + ", returns " + view.getReturnData());
    }

    static void autoPushJob() {
        // The value is a JSON string with a target bill, an after-operation of "submit" and batch
        // push on; the next lines print the fields the editor filled from it.
        FormView view = openAutoPush("{\"targetBill\":\"" + BotpExample.ORDER_BILL + "\",\"afterOperation\":\"submit\",\"batchPush\":true}");
        say("opened " + FORM_AUTOPUSH + " for " + BotpExample.SOURCE_BILL + " on " + view.getFormShowParameter().getCustomParam("value"));
        say("targetbill=" + value(view, "targetbill") + ", rule=" + value(view, "rule") + ", afteroperation="
                + value(view, "afteroperation") + ", batchpush=" + value(view, "batchpush"));
        say("targetbill offers: " + visibleItems(view, "targetbill") + "; rule offers: " + visibleItems(view, "rule"));
        say("afteroperation offers: " + visibleItems(view, "afteroperation"));
        System.setProperty(NOHIDE_AUDIT, "true");
        // A second editor is opened while the property is set; the first view, opened without it,
        // keeps its earlier offers for comparison.
        say("with " + NOHIDE_AUDIT + "=true it offers: " + visibleItems(openAutoPush(null), "afteroperation"));
        // Cleared at once so later opens in this JVM are not affected.
        System.clearProperty(NOHIDE_AUDIT);
        // An empty target bill is set before btnok to show the editor's answer in its last
        // notification.
        view.getModel().setValue("targetbill", "");
        view.getControl("btnok").click();
        say("no target bill, btnok: " + lastNotification(view));
        view.getModel().setValue("targetbill", BotpExample.TARGET_BILL);
        say("targetbill " + BotpExample.TARGET_BILL + ": rule offers " + visibleItems(view, "rule"));
        view.getModel().setValue("rule", "rule_src_tgt");
        view.getModel().setValue("checkauditright", true);
        view.getControl("btnok").click();
        say("btnok: closed=" + view.isClosed() + ", returns " + view.getReturnData());
    }

    /**
     * Returns "(none)" when the view raised no notifications, so an empty list never reaches
     * get(-1).
     */
    private static String lastNotification(FormView view) {
        List<String> notifications = view.getNotifications();
        return notifications.isEmpty() ? "(none)" : notifications.get(notifications.size() - 1);
    }

    /**
     * Reads a field without a row index, as used for head fields.
     */
    private static Object value(FormView view, String key) {
        return view.getModel().getValue(key);
    }

    private static void say(String text) {
        System.out.println(text);
    }
}

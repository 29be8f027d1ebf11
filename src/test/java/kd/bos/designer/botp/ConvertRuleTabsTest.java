/*
 * Exercises the convert-rule designer's editing tabs (field map, conditions, group-by, business
 * rules, plug-ins, XML, bill types) by answering the child forms each cell or button opens through
 * RuleTabs helpers. Each test then checks the ConvertRuleElement that RuleTabs.save returns.
 * @Before resets the sample data, keeps the stored sample rule and opens the designer. @After
 * saves the kept rule back, so each test starts from the same rule whatever the previous one
 * saved.
 */
package kd.bos.designer.botp;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import botp.example.BotpExample;
import botp.example.RuleDesigner;
import botp.example.RuleTabs;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldConvertType;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/** the editing tabs of the convert-rule designer on the sample rule; the rule saved by a test is put back after it */
public class ConvertRuleTabsTest {
    /**
     * Loaded before any edit, so it holds the sample rule as setUpSampleData left it.
     */
    private ConvertRuleMetadata original;
    /**
     * Reassigned by the bill-type test, which needs a designer opened after its bill types exist.
     */
    private FormView designer;

    @Before
    public void openDesigner() {
        BotpExample.setUpSampleData();
        original = ConvertMetaServiceHelper.loadMeta(BotpExample.RULE_SRC_TGT, false);
        designer = RuleTabs.open();
    }

    @After
    public void restoreRule() {
        ConvertMetaServiceHelper.save(original);
    }

    /**
     * Linear scan returning the first field map whose target key matches, or null when none does,
     * in which case the chained getter in the assertion throws.
     */
    private FieldMapItem saved(ConvertRuleElement rule, String targetField) {
        for (FieldMapItem item : rule.getFieldMapPolicy().getFieldMaps()) {
            if (targetField.equals(item.getTargetFieldKey())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Turns the cell value into text so a cleared cell compares equal to an empty string.
     */
    private String cell(String targetField, String key) {
        return RuleTabs.fieldMap(designer, targetField, key).toString();
    }

    @Test
    public void fieldMapEditsAreSavedIntoTheRule() {
        RuleTabs.clickFieldMapCell(designer, "customer", "fsourcefieldname");
        assertEquals("botp_selectfield", RuleTabs.child(designer).getFormShowParameter().getFormId());
        String tree = RuleTabs.child(designer).getFormShowParameter().getCustomParam("treenodes");
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of matches: one occurrence of the source bill's node gives two pieces, i.e. 1.
        assertEquals(1, tree.split("\"id\":\"" + BotpExample.SOURCE_BILL + "\"", -1).length - 1);
        RuleTabs.answer(designer, "billno");
        // Convert type "3" makes the formula-description cell open an editor; the answer is saved
        // as a CONSTANT with expression "credit".
        RuleTabs.setFieldMap(designer, "linetype", "fconverttype", "3");
        RuleTabs.clickFieldMapCell(designer, "linetype", "ffieldformuladesc");
        assertEquals("ide_comboitemsselect", RuleTabs.child(designer).getFormShowParameter().getFormId());
        RuleTabs.answer(designer, RuleTabs.formula("credit", "赊销"));
        RuleTabs.setFieldMap(designer, "org", "fconverttype", "3");
        RuleTabs.clickFieldMapCell(designer, "org", "ffieldformuladesc");
        ((kd.bos.mvc.ListView) RuleTabs.child(designer)).selectRows(2L);
        assertEquals("华北公司", RuleTabs.fieldMap(designer, "org", "ffieldformuladesc"));

        ConvertRuleElement rule = RuleTabs.save(designer);
        assertEquals("billno", saved(rule, "customer").getSourceFieldKey());
        assertEquals(FieldConvertType.CONSTANT, saved(rule, "linetype").getFieldConvertType());
        assertEquals("credit", saved(rule, "linetype").getConstant().getExpression());
        assertEquals("2", saved(rule, "org").getConstant().getExpression());
    }

    @Test
    public void changingTheConvertTypeClearsSourceAndFormula() {
        // Switching qty to type "1" empties its source field; after a formula is entered,
        // switching to type "0" empties both the formula and its description.
        RuleTabs.setFieldMap(designer, "qty", "fconverttype", "1");
        assertEquals("", cell("qty", "fsourcefield"));
        RuleTabs.clickFieldMapCell(designer, "qty", "ffieldformuladesc");
        RuleTabs.answer(designer, RuleTabs.formula("qty * 2", "数量 * 2"));
        assertEquals("数量 * 2", RuleTabs.fieldMap(designer, "qty", "ffieldformuladesc"));
        RuleTabs.setFieldMap(designer, "qty", "fconverttype", "0");
        assertEquals("", cell("qty", "ffieldformula"));
        assertEquals("", cell("qty", "ffieldformuladesc"));
    }

    /** on an inheritance of the other ISV's rule its billno mapping is locked; linetype is a combo on the target, text on the source */
    @Test
    public void autoMatchSkipsLockedRowsAndFieldsOfAnotherKind() {
        RuleDesigner.clickRule(designer, RuleDesigner.ISV_RULE);
        RuleDesigner.click(designer, "btninherit");
        // After inheriting, billno and material are cleared so auto-match has to decide them:
        // billno stays empty because its row is locked, linetype stays empty because the kinds
        // differ, material is refilled and org keeps its source.
        RuleTabs.setFieldMap(designer, "billno", "fsourcefield", "");
        RuleTabs.setFieldMap(designer, "material", "fsourcefield", "");
        RuleDesigner.click(designer, "btnautomatchfield");
        assertEquals("", cell("billno", "fsourcefield"));
        assertEquals("", cell("linetype", "fsourcefield"));
        assertEquals("material", RuleTabs.fieldMap(designer, "material", "fsourcefield"));
        assertEquals("org", RuleTabs.fieldMap(designer, "org", "fsourcefield"));
    }

    @Test
    public void conditionsAreSavedAndTheEngineRunsTheRunCondition() {
        designer.getControl("frunconditiondesc").click();
        // The run-condition editor is opened with only head fields offered.
        assertEquals("true", RuleTabs.child(designer).getFormShowParameter().getCustomParam("onlyheadfield"));
        RuleTabs.answer(designer, RuleTabs.condition(null, "单据状态 = 已审核", "billstatus", "=", "C"));
        designer.getModel().setValue("advanced_conditions", true);
        int row = designer.getModel().createNewEntryRow("adv_filter");
        designer.getControl("filterexprdesc").click();
        assertEquals("botp_filteradv_condition", RuleTabs.child(designer).getFormShowParameter().getFormId());
        RuleTabs.answer(designer, RuleTabs.condition("adv1", "数量 != 0", "qty", "!=", "0"));
        // The advanced row is disabled after its condition is set, and the saved condition list
        // keeps it with enabled false.
        designer.getModel().setValue("advfilterenable", false, row);

        ConvertRuleElement rule = RuleTabs.save(designer);
        assertEquals("billstatus", rule.getRunCondition().getFilterCondition().getFilterRow().get(0).get("FieldName"));
        assertEquals(true, rule.getFilterPolicy().getAdvCondition());
        assertEquals("adv1", rule.getFilterPolicy().getConditionList().get(0).getId());
        assertEquals(false, rule.getFilterPolicy().getConditionList().get(0).isEnabled());
        // After the rule is saved, the engine is asked to check the run condition for the sample
        // bill SRC_002 and is expected to return no entries.
        kd.bos.entity.botp.runtime.PushArgs args = new kd.bos.entity.botp.runtime.PushArgs();
        args.setSourceEntityNumber(BotpExample.SOURCE_BILL);
        args.setTargetEntityNumber(BotpExample.TARGET_BILL);
        args.getSelectedRows().add(new kd.bos.entity.datamodel.ListSelectedRow(BotpExample.SRC_002));
        assertEquals(0, kd.bos.servicehelper.botp.ConvertServiceHelper.checkRunRuleCondition(args).size());
    }

    @Test
    public void groupByFieldsAreAddedDeletedAndSaved() {
        // Combo value "2" enables the add button; each add opens a picker whose close callback
        // action id names the group-by entry.
        designer.getModel().setValue("g_billcombo", "2");
        assertEquals(true, designer.isEnable("g_billadd", -1));
        for (String field : new String[]{"org", "billno"}) {
            designer.getControl("g_billadd").click();
            assertEquals("groupby_g_billentry", RuleTabs.child(designer).getFormShowParameter().getCloseCallBack().getActionId());
            RuleTabs.answer(designer, field);
        }
        ((kd.bos.form.control.EntryGrid) designer.getControl("g_billentry")).selectRows(0);
        designer.getControl("g_billdel").click();
        assertEquals("billno", RuleTabs.save(designer).getGroupByPolicy().getGroupByField());
    }

    /** leaving "group by field" asks first: No puts the combo back, Yes empties the fields */
    @Test
    public void leavingGroupByFieldAsksToConfirm() {
        designer.getModel().setValue("g_entrycombo", "2");
        designer.getControl("g_entryadd").click();
        RuleTabs.answer(designer, "material");
        // Moving away from "2" raises a confirmation: No restores the combo and keeps the row, Yes
        // applies the new value and empties the entry.
        designer.getModel().setValue("g_entrycombo", "1");
        designer.answerConfirm(kd.bos.form.MessageBoxResult.No);
        assertEquals("2", designer.getModel().getValue("g_entrycombo"));
        assertEquals(1, designer.getModel().getEntryRowCount("g_entry"));
        designer.getModel().setValue("g_entrycombo", "0");
        designer.answerConfirm(kd.bos.form.MessageBoxResult.Yes);
        assertEquals("0", designer.getModel().getValue("g_entrycombo"));
        assertEquals(0, designer.getModel().getEntryRowCount("g_entry"));
        // One confirmation was raised for each of the two attempts to leave.
        assertEquals(2, designer.getConfirmations().size());
    }

    @Test
    public void businessRulesAreAddedEditedAndSaved() {
        // Modify without a selected row is refused with a message; the rule is then added, and
        // clicking its description edits that same row, so only the edited text is saved.
        RuleTabs.clickItem(designer, "tbar_bizrule", "btnmodifyaction");
        assertEquals("请选中一行再进行操作。", RuleTabs.last(designer));
        RuleTabs.clickItem(designer, "tbar_bizrule", "btnaddaction");
        RuleTabs.answer(designer, RuleTabs.bizRule("br_remark", "备注取源单编号"));
        designer.getControl("br_bizruledesc").click();
        assertEquals("br_bizruledesc", RuleTabs.child(designer).getFormShowParameter().getCloseCallBack().getActionId());
        RuleTabs.answer(designer, RuleTabs.bizRule("br_remark", "备注取源单编号与日期"));
        kd.bos.entity.botp.CRBizRuleElement saved = RuleTabs.save(designer).getBizRulePolicy().getActions().get(0);
        assertEquals("备注取源单编号与日期", saved.getDescription().toString());
        assertEquals(true, saved.isEnabled());
    }

    /** a script plug-in chosen twice, or chosen again, is registered once; a Java plug-in is edited in the Java form */
    @Test
    public void pluginsAreDeduplicatedAndEditedByTheirType() {
        RuleTabs.clickItem(designer, "tbar_plugin", "btnaddplug");
        RuleTabs.answer(designer, RuleTabs.plugin("demo.botp.RemarkConvertPlugin", "备注插件", "写入备注"));
        RuleTabs.clickItem(designer, "tbar_plugin", "btnaddjsplug");
        RuleTabs.answer(designer, java.util.Arrays.asList(RuleTabs.script("checkConvert", "S1", 1), RuleTabs.script("checkConvert", "S1", 1)));
        RuleTabs.clickItem(designer, "tbar_plugin", "btnaddjsplug");
        RuleTabs.answer(designer, java.util.Arrays.asList(RuleTabs.script("checkConvert", "S1", 1)));
        // The Java plug-in and one script row: the duplicate within the first pick and the
        // repeated second pick add nothing.
        assertEquals(2, designer.getModel().getEntryRowCount("pluginpolicy"));
        ((kd.bos.form.control.EntryGrid) designer.getControl("pluginpolicy")).clickRow(0);
        RuleTabs.clickItem(designer, "tbar_plugin", "btnmodifyplug");
        assertEquals("ide_registerplugin", RuleTabs.child(designer).getFormShowParameter().getFormId());
        RuleTabs.answer(designer, RuleTabs.plugin("demo.botp.RemarkConvertPlugin", "备注插件", "写入备注与日期"));
        // Saved order follows the grid: the Java plug-in with its edited description first, then
        // the script plug-in with type 1.
        java.util.List<kd.bos.entity.botp.CRPlugin> saved = RuleTabs.save(designer).getPlugInPolicy().getPlugins();
        assertEquals("写入备注与日期", saved.get(0).getDescription());
        assertEquals(1, saved.get(1).getType());
    }

    @Test
    public void editedXmlIsAppliedToTheRule() {
        RuleDesigner.click(designer, "btnxml");
        // The XML editor receives the rule's current XML as a custom param; the edited text
        // renames the rule and maps customer from billno, and answering applies both to the
        // designer.
        RuleTabs.answer(designer, RuleTabs.editXml((String) RuleTabs.child(designer).getFormShowParameter().getCustomParam("xml"), "customer", "billno"));
        assertEquals("源单到目标单（XML）", designer.getModel().getValue("fmulilangname").toString());
        ConvertRuleElement rule = RuleTabs.save(designer);
        assertEquals("源单到目标单（XML）", rule.getName().toString());
        assertEquals("billno", saved(rule, "customer").getSourceFieldKey());
    }

    @Test
    public void xmlOfAnotherIsvsRuleIsReadOnly() {
        RuleDesigner.clickRule(designer, RuleDesigner.ISV_RULE);
        RuleDesigner.click(designer, "btnxml");
        FormView xml = RuleTabs.child(designer);
        // The XML form for the other ISV's rule gets lock "true", and an edited answer is ignored:
        // name and customer mapping are unchanged.
        assertEquals("true", xml.getFormShowParameter().getCustomParam("lock"));
        RuleTabs.answer(designer, RuleTabs.editXml((String) xml.getFormShowParameter().getCustomParam("xml"), "customer", "billno"));
        assertEquals("开发商规则", designer.getModel().getValue("fmulilangname").toString());
        assertEquals("", cell("customer", "fsourcefield"));
    }

    @Test
    public void billTypeMapAndOptionsAreSaved() {
        // Bill types are set up first and the designer reopened so its bill-type fields can
        // resolve ids 12 and 22.
        RuleTabs.setUpBillTypes();
        designer = RuleTabs.open();
        int row = designer.getModel().createNewEntryRow("billtypemappolicy");
        ((kd.bos.form.control.EntryGrid) designer.getControl("billtypemappolicy")).clickRow(row);
        RuleTabs.clickItem(designer, "tbar_billtypemap", "bar_billtype_newentry");
        designer.getModel().setValue("sourcebilltype", "12", row);
        designer.getModel().setValue("pushtype", "Spec", row);
        designer.getModel().setValue("targetbilltype", "22", row);
        RuleTabs.clickItem(designer, "tbar_billtypemap", "bar_billtype_test");
        assertEquals("botp_billtypemaptest", RuleTabs.child(designer).getFormShowParameter().getFormId());
        // Turning auto-save on, setting bill push, then turning auto-save off hides bill push and
        // saves it as false.
        designer.getModel().setValue("fautosave", true);
        designer.getModel().setValue("fbillpush", true);
        designer.getModel().setValue("fautosave", false);
        assertEquals(false, designer.isVisible("fbillpush"));

        ConvertRuleElement rule = RuleTabs.save(designer);
        kd.bos.entity.botp.BillTypeMapItem item = rule.getBillTypeMapPolicy().getItems().get(0);
        assertEquals(12L, item.getSourceBillTypeId());
        assertEquals(22L, item.getTargetBillTypeId());
        // The new bill-type map row receives an id on save.
        assertEquals(false, item.getId() == null);
        assertEquals(false, rule.isBillPush());
        assertEquals("attachmentpanel", rule.getAttachmentPanelMapPolicy().getItems().get(0).getTargetAttachmentPanel());
    }
}

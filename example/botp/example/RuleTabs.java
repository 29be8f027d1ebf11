/*
 * Plays the designer's editing tabs one group per job: field map, conditions, group-by, business
 * rules, plug-ins, XML, and bill types with links and options. Each job starts with open, which
 * selects rule_src_tgt and sets its link entities. Clicks that open a child form are followed by
 * answer, which makes the newest child return a payload built by formula, condition, bizRule,
 * plugin, script or editXml, then close it. save clicks btnsave and reloads rule_src_tgt from the
 * store, so each job prints what was persisted rather than what the form shows. child and answer
 * act on the last child, so they must follow the click that opened that form.
 */
package botp.example;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.AttachmentPanelMapItem;
import kd.bos.entity.botp.BillTypeMapItem;
import kd.bos.entity.botp.CRBizRuleElement;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.CRValByConditions;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.GroupByPolicy;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/**
 * The editing jobs of the convert-rule designer: each opens the designer on the sample rule, plays the user's edits on
 * one group of tabs, answers the platform's child forms the designer opens with what those forms return, saves
 * (btnsave) and prints the rule's part as the conversion engine's store gives it back.
 */
public class RuleTabs {
    /** the designer on the sample rule rule_src_tgt, its linked entities set so that it passes the save check */
    public static FormView open() {
        // The rule is selected before the link keys are set, so the keys land on rule_src_tgt.
        // entryentity matches the link sets that RuleDesigner.setUpDesignerData saves for both
        // bills.
        FormView designer = RuleDesigner.open(BotpExample.SOURCE_BILL, BotpExample.TARGET_BILL);
        RuleDesigner.clickRule(designer, BotpExample.RULE_SRC_TGT);
        designer.getModel().setValue("fsourceentrykey", "entryentity");
        designer.getModel().setValue("ftargetentrykey", "entryentity");
        return designer;
    }

    /** the last form the designer opened */
    public static FormView child(FormView designer) {
        // Returns the newest child form. An empty list makes get(-1) throw, so this only works
        // after a click that opened a form.
        List<FormView> children = designer.getChildren();
        return children.get(children.size() - 1);
    }

    /** the user's choice in the last form the designer opened: that form returns the data and closes */
    public static void answer(FormView designer, Object returned) {
        // The data is returned before close, so the designer processes the value before the child
        // form disappears.
        FormView child = child(designer);
        child.returnDataToParent(returned);
        child.close();
    }

    /** the user focuses the field-map row of a target field and clicks a cell of it */
    public static void clickFieldMapCell(FormView designer, String targetField, String cellKey) {
        ((EntryGrid) designer.getControl("fieldmappolicy")).clickRow(fieldMapRow(designer, targetField));
        designer.getControl(cellKey).click();
    }

    /**
     * Finds the index of the field-map row whose ftargetfield equals targetField. setFieldMap,
     * fieldMap and clickFieldMapCell all address that row through this index.
     */
    public static int fieldMapRow(FormView designer, String targetField) {
        return BotpExample.rowOf(designer, "fieldmappolicy", "ftargetfield", targetField);
    }

    public static void setFieldMap(FormView designer, String targetField, String key, Object value) {
        // Writes one cell of that row through the model, so the designer reacts as it would to a
        // user edit.
        designer.getModel().setValue(key, value, fieldMapRow(designer, targetField));
    }

    /** a cell of the field-map row of a target field; blank when empty */
    public static Object fieldMap(FormView designer, String targetField, String key) {
        // Null becomes "", so the printed text shows '' for a cleared cell instead of null.
        Object value = designer.getModel().getValue(key, fieldMapRow(designer, targetField));
        return value == null ? "" : value;
    }

    /** saves all rules of the designer and gives rule_src_tgt back from the engine's store */
    public static ConvertRuleElement save(FormView designer) {
        // Clicks btnsave and prints its last notification. The returned element is the stored
        // rule_src_tgt, whichever rule the designer currently shows.
        RuleDesigner.click(designer, "btnsave");
        say("btnsave: " + last(designer));
        return ConvertMetaServiceHelper.loadMeta(BotpExample.RULE_SRC_TGT, false).getRuleElement();
    }

    /** a formula as the platform's formula editor and combo-item picker return it: the expression and its text */
    public static String formula(String expression, String text) {
        // The same text is used for both the translated and the description text. The JSON string
        // built here is what the formula and combo pickers are answered with.
        CRFormula formula = new CRFormula();
        formula.setExpression(expression);
        formula.setExprTran(text);
        formula.setExprDesc(text);
        return SerializationUtils.toJsonString(formula);
    }

    /**
     * Walks the field-map tab. It picks a source field, then switches rows to formula ("1"),
     * by-condition ("2") and constant ("3") and back to source field ("0"). It then clears a
     * source, auto-matches, and tries both on the inherited ISV rule before saving.
     */
    static void fieldMapJob() {
        BotpExample.setUpSampleData();
        // Organisation 3 is saved before the designer opens, so the organisation list opened below
        // has it to show or filter out.
        BotpExample.saveOrg(3L, "华东公司", false);
        FormView designer = open();
        say("opened the designer on " + BotpExample.RULE_SRC_TGT + "; field map: " + fieldMapText(designer));
        clickFieldMapCell(designer, "customer", "fsourcefieldname");
        FormView picker = child(designer);
        // The picker's treenodes parameter is a JSON TreeNode. It is decoded and printed as nested
        // ids by treeText.
        say("click fsourcefieldname of customer: opened " + picker.getFormShowParameter().getFormId() + " with "
                + treeText(SerializationUtils.fromJsonString((String) picker.getFormShowParameter().getCustomParam("treenodes"), TreeNode.class)));
        // The source-field picker is answered with a bare field key, not JSON.
        answer(designer, "billno");
        say("  returned billno: customer <- " + fieldMap(designer, "customer", "fsourcefieldname"));

        // Switching to formula clears the row's source field, as the next print shows.
        setFieldMap(designer, "srcbillno", "fconverttype", "1");
        say("fconverttype of srcbillno to formula: source cleared to '" + fieldMap(designer, "srcbillno", "fsourcefield") + "'");
        clickFieldMapCell(designer, "srcbillno", "ffieldformuladesc");
        say("click ffieldformuladesc: opened " + child(designer).getFormShowParameter().getFormId()
                + " on " + child(designer).getFormShowParameter().getCustomParam("entitynumber"));
        answer(designer, formula("billno + '-T'", "单据编号 + '-T'"));
        say("  returned a formula: " + fieldMap(designer, "srcbillno", "ffieldformuladesc"));

        setFieldMap(designer, "qty", "fconverttype", "2");
        clickFieldMapCell(designer, "qty", "ffieldformuladesc");
        say("fconverttype of qty to by-condition, click ffieldformuladesc: opened " + child(designer).getFormShowParameter().getFormId());
        // The by-condition payload carries only a description. That description is what the cell
        // then shows.
        CRValByConditions byConditions = new CRValByConditions();
        byConditions.setDescription("已审核时取数量，否则取 0");
        answer(designer, SerializationUtils.toJsonString(byConditions));
        say("  returned: " + fieldMap(designer, "qty", "ffieldformuladesc"));

        setFieldMap(designer, "org", "fconverttype", "3");
        clickFieldMapCell(designer, "org", "ffieldformuladesc");
        // For a base-data constant, the child is a list view rather than a plain form. Its filters
        // and page size are printed, and then organisation 2 is picked by selecting the row
        // directly rather than through answer.
        ListView orgs = (ListView) child(designer);
        kd.bos.list.ListShowParameter list = (kd.bos.list.ListShowParameter) orgs.getFormShowParameter();
        say("fconverttype of org to constant, click ffieldformuladesc: opened the list of " + list.getBillFormId() + " filtered by "
                + list.getListFilterParameter().getQFilters() + ": " + orgs.getPageData().size() + " of 3 organisations");
        orgs.selectRows(2L);
        say("  picked org 2: " + fieldMap(designer, "org", "ffieldformuladesc"));

        // linetype gets a constant too, but this opens a combo picker with a comboProp parameter.
        // That picker is answered with a formula-shaped payload whose expression is the combo
        // value credit.
        setFieldMap(designer, "linetype", "fconverttype", "3");
        clickFieldMapCell(designer, "linetype", "ffieldformuladesc");
        say("fconverttype of linetype to constant, click ffieldformuladesc: opened " + child(designer).getFormShowParameter().getFormId()
                + " with " + SerializationUtils.toJsonString(child(designer).getFormShowParameter().getCustomParam("comboProp")));
        answer(designer, formula("credit", "赊销"));
        say("  returned: " + fieldMap(designer, "linetype", "ffieldformuladesc"));

        // Switching back to source field ("0") empties the formula cell, as the next print shows.
        setFieldMap(designer, "org", "fconverttype", "0");
        say("fconverttype of org back to source field: formula cleared to '" + fieldMap(designer, "org", "ffieldformula") + "'");
        ((EntryGrid) designer.getControl("fieldmappolicy")).clickHyperLink("fclearsourcefield", fieldMapRow(designer, "material"));
        say("fclearsourcefield on material: source '" + fieldMap(designer, "material", "fsourcefield") + "'");
        RuleDesigner.click(designer, "btnautomatchfield");
        say("btnautomatchfield: " + fieldMapText(designer));

        // btninherit on the ISV rule shows the inherited rule with its billno row locked. Clearing
        // that row's source is then tried, and only its notification is printed.
        RuleDesigner.clickRule(designer, RuleDesigner.ISV_RULE);
        RuleDesigner.click(designer, "btninherit");
        say("btninherit on " + RuleDesigner.ISV_RULE + ": " + designer.getModel().getValue("fmulilangname") + ", its billno mapping locked: "
                + ((EntryGrid) designer.getControl("fieldmappolicy")).getLockedRows());
        ((EntryGrid) designer.getControl("fieldmappolicy")).clickHyperLink("fclearsourcefield", fieldMapRow(designer, "billno"));
        say("fclearsourcefield on billno: " + last(designer));
        RuleDesigner.click(designer, "btnautomatchfield");
        say("btnautomatchfield (linetype is text on the source, a combo on the target; the source has no customer): " + fieldMapText(designer));
        // The sample rule is selected again before saving. save prints the stored rule_src_tgt in
        // any case.
        RuleDesigner.clickRule(designer, BotpExample.RULE_SRC_TGT);

        ConvertRuleElement saved = save(designer);
        StringBuilder text = new StringBuilder();
        // Each saved row prints the first non-null of source key, formula expression, constant
        // expression with its text, or by-condition description. For example, a constant row
        // prints its expression with the text in brackets.
        for (FieldMapItem item : saved.getFieldMapPolicy().getFieldMaps()) {
            text.append("\n  ").append(item.getTargetFieldKey()).append(" ").append(item.getFieldConvertType()).append(" ")
                    .append(item.getSourceFieldKey() != null ? item.getSourceFieldKey()
                            : item.getFormula() != null ? item.getFormula().getExpression()
                            : item.getConstant() != null ? item.getConstant().getExpression() + " (" + item.getConstant().getExprTran() + ")"
                            : item.getValByConditions() != null ? item.getValByConditions().getDescription() : "");
        }
        say("saved field map of " + BotpExample.RULE_SRC_TGT + ":" + text);
    }

    /** a condition as the platform's condition editors return it: filter rows (field, compare type, value) joined by and */
    public static String condition(String id, String text, String... fieldCompareValue) {
        // The id may be null, as for the run condition. The advanced-condition row passes adv1 and
        // reads it back as ft_id.
        CRCondition condition = new CRCondition();
        condition.setId(id);
        condition.setExprTran(text);
        condition.setExprDesc(text);
        condition.setDescription(new LocaleString(text));
        condition.setFilterCondition(filter(fieldCompareValue));
        return SerializationUtils.toJsonString(condition);
    }

    public static FilterCondition filter(String... fieldCompareValue) {
        FilterCondition filter = new FilterCondition();
        // Arguments are read in triples of field, compare type and value. The loop stops when
        // fewer than three remain, so ("org","=","1") gives one row, a fourth stray argument is
        // ignored, and no arguments give an empty filter.
        for (int i = 0; i + 2 < fieldCompareValue.length; i += 3) {
            Map<String, Object> row = new HashMap<>();
            row.put("FieldName", fieldCompareValue[i]);
            row.put("CompareType", fieldCompareValue[i + 1]);
            row.put("Value", fieldCompareValue[i + 2]);
            filter.getFilterRow().add(row);
        }
        return filter;
    }

    /**
     * Sets the run condition through its editor, the data range through filtergrid, and one
     * advanced condition, which it then disables. After saving, it asks the engine which rules
     * each sample bill satisfies.
     */
    static void conditionJob() {
        FormView designer = open();
        designer.getControl("frunconditiondesc").click();
        FormShowParameter editor = child(designer).getFormShowParameter();
        say("click frunconditiondesc: opened " + editor.getFormId() + " on " + editor.getCustomParam("entitynumber") + ", header fields only="
                + editor.getCustomParam("onlyheadfield") + ": " + treeText(SerializationUtils.fromJsonString((String) editor.getCustomParam("treenodes"), TreeNode.class)));
        answer(designer, condition(null, "单据状态 = 已审核", "billstatus", "=", "C"));
        say("  returned: frunconditiondesc=" + designer.getModel().getValue("frunconditiondesc"));

        // Lists the fieldName of every column the filter grid offers for its entity.
        FilterGrid grid = designer.getControl("filtergrid");
        StringBuilder columns = new StringBuilder();
        for (Map<String, Object> column : grid.getFilterColumns()) {
            columns.append(columns.length() == 0 ? "" : " ").append(column.get("fieldName"));
        }
        say("filtergrid on " + grid.getEntityNumber() + " offers: " + columns);
        // The grid's filter and the filterdesc text are set separately. The description is written
        // by hand to match org = 1.
        grid.SetValue(filter("org", "=", "1"));
        designer.getModel().setValue("filterdesc", "业务组织 = 华南公司");
        say("  data range set: org = 1 (业务组织 = 华南公司)");

        // Turning advanced conditions on swaps which fieldset is visible. The next print checks
        // both fs_filter and fs_advfilter.
        designer.getModel().setValue("advanced_conditions", true);
        say("advanced_conditions on: fs_filter visible=" + designer.isVisible("fs_filter") + ", fs_advfilter visible=" + designer.isVisible("fs_advfilter"));
        // The new row is focused before filterexprdesc is clicked, so the editor's answer lands in
        // that row.
        int row = designer.getModel().createNewEntryRow("adv_filter");
        ((EntryGrid) designer.getControl("adv_filter")).clickRow(row);
        designer.getControl("filterexprdesc").click();
        editor = child(designer).getFormShowParameter();
        say("new adv_filter row, click filterexprdesc: opened " + editor.getFormId() + " on " + editor.getCustomParam("entitynumber")
                + ", header fields only=" + editor.getCustomParam("onlyheadfield"));
        answer(designer, condition("adv1", "数量 != 0", "qty", "!=", "0"));
        say("  returned: ft_id=" + designer.getModel().getValue("ft_id", row) + ", filterexprdesc=" + designer.getModel().getValue("filterexprdesc", row)
                + ", advfilterdesc=" + designer.getModel().getValue("advfilterdesc", row));
        // Disabling the row is checked by parsing the row's advfilterjson back into a CRCondition
        // and reading its enabled flag.
        designer.getModel().setValue("advfilterenable", false, row);
        say("advfilterenable off: the row's condition enabled=" + SerializationUtils.fromJsonString(
                (String) designer.getModel().getValue("advfilterjson", row), CRCondition.class).isEnabled());

        ConvertRuleElement saved = save(designer);
        say("saved run condition: " + saved.getRunCondition().getExprDesc() + " " + saved.getRunCondition().getFilterCondition().getFilterRow());
        say("saved data range: " + saved.getFilterPolicy().getCondition().getDescription() + " "
                + saved.getFilterPolicy().getCondition().getFilterCondition().getFilterRow() + ", advanced=" + saved.getFilterPolicy().getAdvCondition());
        for (CRCondition condition : saved.getFilterPolicy().getConditionList()) {
            say("  advanced condition " + condition.getId() + " #" + condition.getSeq() + " enabled=" + condition.isEnabled() + ": "
                    + condition.getDescription() + " " + condition.getFilterCondition().getFilterRow());
        }
        // Each sample bill is pushed alone, as one selected row. checkRunRuleCondition returns the
        // rules whose run condition that bill meets, and their ids are printed.
        for (long bill : new long[]{BotpExample.SRC_001, BotpExample.SRC_002}) {
            PushArgs args = new PushArgs();
            args.setSourceEntityNumber(BotpExample.SOURCE_BILL);
            args.setTargetEntityNumber(BotpExample.TARGET_BILL);
            args.getSelectedRows().add(new ListSelectedRow(bill));
            StringBuilder rules = new StringBuilder();
            for (ConvertRuleElement rule : ConvertServiceHelper.checkRunRuleCondition(args)) {
                rules.append(rules.length() == 0 ? "" : ", ").append(rule.getId());
            }
            say("the engine's rules whose run condition bill " + bill + " meets: " + rules);
        }
    }

    /**
     * For each level, the combo is set to "2" (group by field). The field grid and its add and
     * delete buttons are then checked. The level array pairs the key stem with that level's grid
     * key.
     */
    static void groupByJob() {
        FormView designer = open();
        say("one-to-one: g_billadd enabled=" + designer.isEnable("g_billadd", -1));
        for (String[] level : new String[][]{{"bill", "g_billentry"}, {"entry", "g_entry"}, {"subentry", "g_subentry"}}) {
            designer.getModel().setValue("g_" + level[0] + "combo", "2");
            say("g_" + level[0] + "combo to group by field: " + level[1] + ", g_" + level[0] + "add, g_" + level[0] + "del enabled="
                    + designer.isEnable(level[1], -1) + "/" + designer.isEnable("g_" + level[0] + "add", -1) + "/" + designer.isEnable("g_" + level[0] + "del", -1));
        }
        // The picker's close call-back action id is printed. Each later answer returns one field
        // key, appended to the grid whose add button was clicked.
        designer.getControl("g_billadd").click();
        FormShowParameter picker = child(designer).getFormShowParameter();
        say("click g_billadd: opened " + picker.getFormId() + " (call-back " + picker.getCloseCallBack().getActionId() + ") with "
                + treeText(SerializationUtils.fromJsonString((String) picker.getCustomParam("treenodes"), TreeNode.class)));
        answer(designer, "org");
        designer.getControl("g_billadd").click();
        answer(designer, "billno");
        designer.getControl("g_entryadd").click();
        answer(designer, "material");
        say("  returned org, billno; g_entryadd returned material: " + groupByText(designer));
        ((EntryGrid) designer.getControl("g_billentry")).selectRows(1);
        designer.getControl("g_billdel").click();
        say("selected row 2 of g_billentry, g_billdel: " + groupByText(designer));

        designer.getModel().setValue("g_entrycombo", "1");
        // Setting "1" (merge) asks for confirmation. Answering No is followed by a print of the
        // combo's value and the grids, while Yes is followed by a print of whether g_billadd is
        // still enabled.
        say("g_entrycombo to merge: asked \"" + designer.getConfirmations().get(designer.getConfirmations().size() - 1) + "\"");
        designer.answerConfirm(MessageBoxResult.No);
        say("  No: g_entrycombo=" + designer.getModel().getValue("g_entrycombo") + ", " + groupByText(designer));
        designer.getModel().setValue("g_billcombo", "1");
        say("g_billcombo to merge: asked \"" + designer.getConfirmations().get(designer.getConfirmations().size() - 1) + "\"");
        designer.answerConfirm(MessageBoxResult.Yes);
        say("  Yes: g_billcombo=" + designer.getModel().getValue("g_billcombo") + ", g_billadd enabled=" + designer.isEnable("g_billadd", -1)
                + ", " + groupByText(designer));

        GroupByPolicy saved = save(designer).getGroupByPolicy();
        say("saved group by: bills " + saved.getGroupByMode() + " [" + saved.getGroupByField() + "], entries " + saved.getGroupByMode2()
                + " [" + saved.getGroupByField2() + "], sub-entries " + saved.getGroupByMode3() + " [" + saved.getGroupByField3() + "]");
    }

    /**
     * Lists each grid's key column as grid=[v1 v2], with the grids joined by ", ". An empty grid
     * prints as [].
     */
    private static String groupByText(FormView designer) {
        StringBuilder text = new StringBuilder();
        for (String[] entry : new String[][]{{"g_billentry", "g_billentrykey"}, {"g_entry", "g_entrykey"}, {"g_subentry", "g_subentrykey"}}) {
            text.append(text.length() == 0 ? "" : ", ").append(entry[0]).append("=[");
            for (int row = 0; row < designer.getModel().getEntryRowCount(entry[0]); row++) {
                text.append(row == 0 ? "" : " ").append(designer.getModel().getValue(entry[1], row));
            }
            text.append("]");
        }
        return text.toString();
    }

    /** the user clicks an item of one of the designer's toolbars */
    public static void clickItem(FormView designer, String toolbar, String itemKey) {
        ((Toolbar) designer.getControl(toolbar)).clickItem(itemKey);
    }

    /** a business rule as the platform's business-rule editor returns it */
    public static String bizRule(String id, String description) {
        // The JSON string of a CRBizRuleElement with only an id and a description set.
        CRBizRuleElement rule = new CRBizRuleElement();
        rule.setId(id);
        rule.setDescription(new LocaleString(description));
        return SerializationUtils.toJsonString(rule);
    }

    static void bizRuleJob() {
        FormView designer = open();
        // btnmodifyaction is clicked before any row exists, and the resulting notification is
        // printed.
        clickItem(designer, "tbar_bizrule", "btnmodifyaction");
        say("btnmodifyaction with no row: " + last(designer));
        clickItem(designer, "tbar_bizrule", "btnaddaction");
        FormShowParameter editor = child(designer).getFormShowParameter();
        say("btnaddaction: opened " + editor.getFormId() + " for " + editor.getCustomParam("targetentitynumber") + " (call-back "
                + editor.getCloseCallBack().getActionId() + ")");
        answer(designer, bizRule("br_remark", "备注取源单编号"));
        clickItem(designer, "tbar_bizrule", "btnaddaction");
        answer(designer, bizRule("br_qty", "数量取整"));
        say("  returned two rules: " + bizRuleText(designer));
        ((EntryGrid) designer.getControl("bizrulepolicy")).clickRow(0);
        clickItem(designer, "tbar_bizrule", "btnmodifyaction");
        say("row 1, btnmodifyaction: opened " + child(designer).getFormShowParameter().getFormId() + " with "
                + child(designer).getFormShowParameter().getCustomParam("crbizruleelement"));
        answer(designer, bizRule("br_remark", "备注取源单编号与日期"));
        ((EntryGrid) designer.getControl("bizrulepolicy")).clickRow(1);
        designer.getControl("br_bizruledesc").click();
        say("row 2, click br_bizruledesc: opened " + child(designer).getFormShowParameter().getFormId() + " (call-back "
                + child(designer).getFormShowParameter().getCloseCallBack().getActionId() + ")");
        answer(designer, bizRule("br_qty", "数量四舍五入取整"));
        // Disables the second row through br_enabled, at index 1.
        designer.getModel().setValue("br_enabled", false, 1);
        say("  returned, row 2 disabled: " + bizRuleText(designer));
        StringBuilder text = new StringBuilder();
        for (CRBizRuleElement rule : save(designer).getBizRulePolicy().getActions()) {
            text.append("\n  #").append(rule.getSeq()).append(" ").append(rule.getId()).append(" ").append(rule.getDescription())
                    .append(rule.isEnabled() ? "" : " (disabled)");
        }
        say("saved business rules:" + text);
    }

    /**
     * Only an explicit FALSE counts as disabled. A null br_enabled prints as enabled.
     */
    private static String bizRuleText(FormView designer) {
        StringBuilder text = new StringBuilder();
        for (kd.bos.dataentity.entity.DynamicObject row : designer.getModel().getEntryEntity("bizrulepolicy")) {
            text.append(text.length() == 0 ? "" : ", ").append(row.get("br_id")).append(" ").append(row.get("br_bizruledesc"))
                    .append(Boolean.FALSE.equals(row.get("br_enabled")) ? " (disabled)" : "");
        }
        return text.toString();
    }

    /** a plug-in as the platform's plug-in registration returns it */
    public static Map<String, Object> plugin(String className, String displayName, String description) {
        // ScriptName repeats the display name, and Enabled starts as true.
        return map("ClassName", className, "DisplayName", displayName, "ScriptName", displayName, "Description", description, "Enabled", true);
    }

    /** a script plug-in as the platform's script pickers return it: with its script's id and type */
    public static Map<String, Object> script(String className, String scriptId, int type) {
        // ClassName and ScriptName are both the class name, and FPK carries the script id. The
        // jobs pass type 1 for btnaddjsplug and 4 for btnaddtsplug.
        return map("ClassName", className, "ScriptName", className, "Enabled", true, "FPK", scriptId, "Type", type);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are read as key/value pairs. A trailing key without a value is dropped, and a
        // key that is not a String makes the cast throw.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static void pluginJob() {
        BotpExample.setUpSampleData();
        // A script record with id S_CHECK under app botp is saved before the designer opens. The
        // FPK returned by the script pickers then names a stored script.
        DynamicObject script = new DynamicObject(EntityMetadataCache.getDataEntityType("ide_pluginscript"));
        script.set("id", "S_CHECK");
        script.set("bizappid", "botp");
        BusinessDataServiceHelper.save(new DynamicObject[]{script});
        FormView designer = open();
        say("script engine off: btnaddjsplug visible=" + designer.isVisible("btnaddjsplug") + ", btnaddtsplug visible=" + designer.isVisible("btnaddtsplug"));
        clickItem(designer, "tbar_plugin", "btnaddplug");
        say("btnaddplug: opened " + child(designer).getFormShowParameter().getFormId());
        answer(designer, plugin("demo.botp.RemarkConvertPlugin", "备注插件", "写入备注"));
        clickItem(designer, "tbar_plugin", "btnaddjsplug");
        say("btnaddjsplug: opened " + child(designer).getFormShowParameter().getFormId() + " for " + child(designer).getFormShowParameter().getCustomParam("bizpagenumber"));
        // The first answer returns a list holding the same script twice, and a second btnaddjsplug
        // returns it once more. pluginText then shows how many rows the designer keeps.
        answer(designer, java.util.Arrays.asList(script("checkConvert", "S_CHECK", 1), script("checkConvert", "S_CHECK", 1)));
        clickItem(designer, "tbar_plugin", "btnaddjsplug");
        answer(designer, java.util.Arrays.asList(script("checkConvert", "S_CHECK", 1)));
        say("  returned the script twice, then again: " + pluginText(designer));

        modifyPlugin(designer, 0, "a Java plug-in", plugin("demo.botp.RemarkConvertPlugin", "备注插件", "写入备注与日期"));
        // The script row is answered with a map holding only Enabled=false.
        modifyPlugin(designer, 1, "a script plug-in", map("Enabled", false));
        say("  returned it disabled: " + pluginText(designer));
        say("saved plug-ins:" + savedPlugins(designer));

        // The script-engine switch is turned on and a new designer is opened. The buttons'
        // visibility is then printed for that new view.
        Plugin.setKingScriptEnabled("ConvertRuleModel", true);
        designer = open();
        say("script engine on, reopened: btnaddjsplug visible=" + designer.isVisible("btnaddjsplug") + ", btnaddtsplug visible=" + designer.isVisible("btnaddtsplug"));
        clickItem(designer, "tbar_plugin", "btnaddtsplug");
        say("btnaddtsplug: opened " + child(designer).getFormShowParameter().getFormId() + " (model " + child(designer).getFormShowParameter().getCustomParam("modelType") + ")");
        answer(designer, script("checkConvertTs", "S_CHECK", 4));
        clickItem(designer, "tbar_plugin", "btnaddtsplug");
        answer(designer, script("checkConvertTs", "S_CHECK", 4));
        say("  returned the same script twice: " + pluginText(designer));
        // DynamicFormModel is switched on as well before the KingScript row at index 2 is
        // modified.
        Plugin.setKingScriptEnabled("DynamicFormModel", true);
        modifyPlugin(designer, 2, "a KingScript plug-in", map("Enabled", false));
        say("saved plug-ins:" + savedPlugins(designer));
    }

    /** the user focuses a plug-in row, clicks btnmodifyplug and makes the form it opens return the plug-in */
    private static void modifyPlugin(FormView designer, int row, String kind, Map<String, Object> returned) {
        ((EntryGrid) designer.getControl("pluginpolicy")).clickRow(row);
        clickItem(designer, "tbar_plugin", "btnmodifyplug");
        FormShowParameter editor = child(designer).getFormShowParameter();
        say("row " + (row + 1) + " (" + kind + "), btnmodifyplug: opened " + editor.getFormId() + " with " + editor.getCustomParam("plugin"));
        answer(designer, returned);
    }

    private static String savedPlugins(FormView designer) {
        StringBuilder text = new StringBuilder();
        for (CRPlugin plugin : save(designer).getPlugInPolicy().getPlugins()) {
            // Lists each saved plug-in's seq, type and class name. A null description prints as
            // empty text.
            text.append("\n  #").append(plugin.getSeq()).append(" type ").append(plugin.getType()).append(" ").append(plugin.getClassName())
                    .append(" ").append(plugin.getDescription() == null ? "" : plugin.getDescription()).append(plugin.isEnabled() ? "" : " (disabled)");
        }
        return text.toString();
    }

    private static String pluginText(FormView designer) {
        StringBuilder text = new StringBuilder();
        for (kd.bos.dataentity.entity.DynamicObject row : designer.getModel().getEntryEntity("pluginpolicy")) {
            text.append(text.length() == 0 ? "" : ", ").append(row.get("f_pl_classname")).append(" (type ").append(row.get("f_pl_type"))
                    .append(Boolean.FALSE.equals(row.get("f_pl_enabled")) ? ", disabled" : "").append(")");
        }
        return text.toString();
    }

    static void xmlJob() {
        FormView designer = open();
        // The XML editor's lock parameter counts as read-only only when it is the string "true".
        // The first answer sends back the edited text, and the shown name and customer mapping are
        // then printed.
        RuleDesigner.click(designer, "btnxml");
        FormShowParameter editor = child(designer).getFormShowParameter();
        String xml = (String) editor.getCustomParam("xml");
        say("btnxml on " + BotpExample.RULE_SRC_TGT + ": opened " + editor.getFormId() + ", read-only=" + "true".equals(editor.getCustomParam("lock"))
                + ", " + xml.length() + " characters of diff XML");
        String edited = editXml(xml, "customer", "billno");
        answer(designer, edited);
        say("  returned it with the name changed and customer <- billno: shown " + designer.getModel().getValue("fmulilangname")
                + ", customer <- " + fieldMap(designer, "customer", "fsourcefield"));
        ConvertRuleElement saved = save(designer);
        StringBuilder text = new StringBuilder();
        for (FieldMapItem item : saved.getFieldMapPolicy().getFieldMaps()) {
            text.append(text.length() == 0 ? "" : ", ").append(item.getTargetFieldKey()).append("<-").append(item.getSourceFieldKey());
        }
        say("saved rule: " + saved.getName() + ", field map " + text);

        // Repeats the XML round trip on the other ISV's rule, printing its lock flag and
        // call-back. The customer cell printed afterwards shows whether the returned text was
        // applied.
        RuleDesigner.clickRule(designer, RuleDesigner.ISV_RULE);
        RuleDesigner.click(designer, "btnxml");
        editor = child(designer).getFormShowParameter();
        say("btnxml on " + RuleDesigner.ISV_RULE + " (ISV " + RuleDesigner.OTHER_ISV + "): opened " + editor.getFormId() + ", read-only="
                + "true".equals(editor.getCustomParam("lock")) + ", call-back=" + editor.getCloseCallBack());
        answer(designer, editXml((String) editor.getCustomParam("xml"), "customer", "billno"));
        say("  closed with changed XML: customer <- " + fieldMap(designer, "customer", "fsourcefield"));

        // btnwriteback opens a list. Its show type and custom parameters are printed.
        RuleDesigner.click(designer, "btnwriteback");
        kd.bos.list.ListShowParameter list = (kd.bos.list.ListShowParameter) child(designer).getFormShowParameter();
        say("btnwriteback: opened the list of " + list.getBillFormId() + " in " + list.getOpenStyle().getShowType() + " for "
                + list.getCustomParams());
    }

    /** the user edits the rule's diff XML (JSON in the stand-in): renames the rule and maps a target field to a source field */
    public static String editXml(String xml, String targetField, String sourceField) {
        // The text is parsed as a JSON tree and must be an object at its root. The existing name
        // is replaced by an object holding zh_CN only.
        ObjectNode rule = (ObjectNode) SerializationUtils.fromJsonString(xml, JsonNode.class);
        rule.putObject("name").put("zh_CN", "源单到目标单（XML）");
        // with and withArray create fieldMapPolicy and fieldMaps when they are missing. The new
        // mapping is appended, so any earlier entry for the same target field stays in the array.
        ArrayNode fieldMaps = rule.with("fieldMapPolicy").withArray("fieldMaps");
        fieldMaps.addObject().put("targetFieldKey", targetField).put("sourceFieldKey", sourceField).put("fieldConvertType", "SourceField");
        return rule.toString();
    }

    private static void saveBillType(long id, String name, String bill) {
        DynamicObject billType = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_billtype"));
        billType.set("id", id);
        billType.set("name", name);
        billType.set("billformid", bill);
        BusinessDataServiceHelper.save(new DynamicObject[]{billType});
    }

    /** two bill types of each sample bill: 11, 12 of the source bill, 21, 22 of the target bill */
    public static void setUpBillTypes() {
        // Sample data comes first. The ids 11, 12, 21 and 22 saved here are the values billTypeJob
        // later sets as strings.
        BotpExample.setUpSampleData();
        saveBillType(11L, "标准源单", BotpExample.SOURCE_BILL);
        saveBillType(12L, "退货源单", BotpExample.SOURCE_BILL);
        saveBillType(21L, "标准目标单", BotpExample.TARGET_BILL);
        saveBillType(22L, "红字目标单", BotpExample.TARGET_BILL);
    }

    /**
     * Covers the bill-type map, the attachment-panel map, the link entities with a sub-entry, the
     * base-data check and the auto-save/bill-push pair, and then prints what was saved.
     */
    static void billTypeJob() {
        setUpBillTypes();
        FormView designer = open();
        say("bill types: bar_billtype_newentry enabled=" + designer.isEnable("bar_billtype_newentry", -1) + ", source items "
                + comboItems(designer, "sourcebilltype") + ", target items " + comboItems(designer, "targetbilltype"));
        // The new row is focused before bar_billtype_newentry is clicked. The print then checks
        // that this row received a map-item id.
        int row = designer.getModel().createNewEntryRow("billtypemappolicy");
        ((EntryGrid) designer.getControl("billtypemappolicy")).clickRow(row);
        clickItem(designer, "tbar_billtypemap", "bar_billtype_newentry");
        say("bar_billtype_newentry: the new row's id is set: " + (designer.getModel().getValue("billtypemapitemid", row) != null));
        // Maps returned goods ("12") to the red target type ("22") with push type Spec.
        // bar_billtype_test then receives the map as its billtypemappolicy parameter.
        designer.getModel().setValue("sourcebilltype", "12", row);
        designer.getModel().setValue("pushtype", "Spec", row);
        designer.getModel().setValue("targetbilltype", "22", row);
        clickItem(designer, "tbar_billtypemap", "bar_billtype_test");
        FormShowParameter test = child(designer).getFormShowParameter();
        say("returned goods to red target, bar_billtype_test: opened " + test.getFormId() + " for " + test.getCustomParam("sourceentitynumber")
                + " -> " + test.getCustomParam("targetentitynumber") + " with " + test.getCustomParam("billtypemappolicy"));

        say("attachment panels: target rows " + column(designer, "attachmentpanelmappolicy", "targetattachmentpanel") + ", source items "
                + comboItems(designer, "sourceattachmentpanel"));
        designer.getModel().setValue("sourceattachmentpanel", "attachmentpanel", 0);

        // Clearing the target entry key is followed by a check that the target sub-entry field is
        // hidden. Both keys are then restored before the sub-entry is chosen.
        designer.getModel().setValue("ftargetentrykey", "");
        say("ftargetentrykey cleared: ftargetsubentrykey visible=" + designer.isVisible("ftargetsubentrykey"));
        designer.getModel().setValue("ftargetentrykey", "entryentity");
        designer.getModel().setValue("fsourceentrykey", "entryentity");
        say("link entities back to entryentity: link entity items " + comboItems(designer, "fsourceentrykey") + ", sub-entry items "
                + comboItems(designer, "fsourcesubentrykey") + " (visible=" + designer.isVisible("fsourcesubentrykey") + ")");
        designer.getModel().setValue("fsourcesubentrykey", "subentryentity");

        designer.getModel().setValue("checkbaseenable", true);
        say("checkbaseenable on: mulcombobaseenable visible=" + designer.isVisible("mulcombobaseenable") + ", items " + comboItems(designer, "mulcombobaseenable"));
        designer.getModel().setValue("mulcombobaseenable", "org");
        // fbillpush is set while auto-save is on. After auto-save is turned off, both its
        // visibility and its value are printed.
        designer.getModel().setValue("fautosave", true);
        designer.getModel().setValue("fbillpush", true);
        say("fautosave on: fbillpush visible=" + designer.isVisible("fbillpush"));
        designer.getModel().setValue("fautosave", false);
        say("fautosave off: fbillpush visible=" + designer.isVisible("fbillpush") + ", fbillpush=" + designer.getModel().getValue("fbillpush"));

        ConvertRuleElement saved = save(designer);
        for (BillTypeMapItem item : saved.getBillTypeMapPolicy().getItems()) {
            say("saved bill-type map #" + item.getSeq() + ": " + item.getSourceType() + " " + item.getSourceBillTypeId() + " -> "
                    + item.getPushType() + " " + item.getTargetBillTypeId());
        }
        for (AttachmentPanelMapItem item : saved.getAttachmentPanelMapPolicy().getItems()) {
            say("saved attachment map #" + item.getSeq() + ": " + item.getSourceAttachmentPanel() + " -> " + item.getTargetAttachmentPanel());
        }
        say("saved links " + saved.getLinkEntityPolicy().getSourceEntryKey() + "/" + saved.getLinkEntityPolicy().getSourceSubEntryKey() + " -> " + saved.getLinkEntityPolicy().getTargetEntryKey()
                + ", check basedata " + saved.getOptionPolicy().isCheckBaseEnable() + " [" + saved.getOptionPolicy().getMulComboBaseEnableStr()
                + "], auto-save " + saved.isAutoSave() + ", bill push " + saved.isBillPush());
    }

    /**
     * A length of 1 means only "[" has been written, so the first item gets no separator. An item
     * with a null caption prints its value alone.
     */
    private static String comboItems(FormView designer, String key) {
        StringBuilder text = new StringBuilder("[");
        for (ComboItem item : ((ComboEdit) designer.getControl(key)).getComboItems()) {
            text.append(text.length() == 1 ? "" : ", ").append(item.getValue()).append(item.getCaption() == null ? "" : " " + item.getCaption());
        }
        return text.append("]").toString();
    }

    /**
     * Uses the same "[" length check as comboItems to join one column of every row.
     */
    private static String column(FormView designer, String entry, String key) {
        StringBuilder text = new StringBuilder("[");
        for (DynamicObject row : designer.getModel().getEntryEntity(entry)) {
            text.append(text.length() == 1 ? "" : ", ").append(row.get(key));
        }
        return text.append("]").toString();
    }

    /**
     * A null source prints as an empty string, so an unmapped row reads customer<-.
     */
    static String fieldMapText(FormView designer) {
        StringBuilder text = new StringBuilder();
        for (kd.bos.dataentity.entity.DynamicObject row : designer.getModel().getEntryEntity("fieldmappolicy")) {
            text.append(text.length() == 0 ? "" : ", ").append(row.get("ftargetfield")).append("<-").append(row.get("fsourcefield") == null ? "" : row.get("fsourcefield"));
        }
        return text.toString();
    }

    /**
     * Prints ids only, with children in brackets separated by spaces. For example, a root with
     * children a and b, where b has child c, gives root[a b[c]].
     */
    private static String treeText(TreeNode node) {
        StringBuilder text = new StringBuilder(node.getId());
        if (node.getChildren() != null && !node.getChildren().isEmpty()) {
            text.append("[");
            for (int i = 0; i < node.getChildren().size(); i++) {
                text.append(i == 0 ? "" : " ").append(treeText(node.getChildren().get(i)));
            }
            text.append("]");
        }
        return text.toString();
    }

    /**
     * Returns the latest notification, or "(none)" when there is none. save and the jobs print it
     * after clicks that may not raise anything.
     */
    public static String last(FormView view) {
        List<String> notifications = view.getNotifications();
        return notifications.isEmpty() ? "(none)" : notifications.get(notifications.size() - 1);
    }

    static void say(String text) {
        System.out.println(text);
    }
}

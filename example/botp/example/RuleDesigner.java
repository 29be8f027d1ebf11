/*
 * Drives the convert-rule designer form the way a user would and prints what it shows after each
 * step. setUpDesignerData prepares the shared data once per JVM: permission grants, a link set for
 * each bill, and a second rule with extension-control elements. open builds the show parameter and
 * returns the designer view. Every other helper takes that view as its shared state. Child forms
 * are found as the last entry of the view's children, so controlSettings and pickCarriedRule must
 * run straight after the click that opens the form. run plays the whole script, using show,
 * savedRules and last to print the tree, the shown rule, the store and notifications.
 */
package botp.example;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.designer.botp.extcontrol.helper.CarryParamDataHelper;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleTemplate;
import kd.bos.metadata.botp.common.RuleIsvHelper;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * The convert-rule designer's job: the example does the platform's part: it opens the designer for a source and a
 * target bill, as the user clicks tree nodes and toolbar items, answers the child forms the designer opens, and prints
 * the rule tree and the rule shown after each step.
 */
public class RuleDesigner {
    /**
     * Form id of the designer that open shows. The same key names the designer in the first line
     * run prints.
     */
    public static final String FORM_CONVERT_RULE = "botp_convertrule";
    /** the application whose permissions the designer is checked against; the example's user has its items */
    public static final String APP_ID = "botp";
    /** a disabled rule of the pair, of another ISV, whose extension-control elements forbid extending it and lock the billno mapping */
    public static final String ISV_RULE = "rule_isv";
    /**
     * ISV set on ISV_RULE before it is saved. run prints the user's own ISV next to the bill pair.
     */
    public static final String OTHER_ISV = "demo_isv";
    /**
     * Permission items granted to the current user under APP_ID. Each is passed to grant as it
     * stands.
     */
    private static final String[] PERMISSION_ITEMS = {"47156aff000000ac", "4730fc9f000020ae", "4715a0df000000ac", "4715e1f1000000ac"};
    /**
     * Set on the first call of setUpDesignerData. Both the read and the write happen inside that
     * synchronized method.
     */
    private static boolean designerDataReady;

    /**
     * Synchronized so that two threads cannot both see the flag unset and save the data twice.
     * BotpExample.setUpSampleData runs before the flag check on every call, so this flag never
     * skips it.
     */
    public static synchronized void setUpDesignerData() {
        BotpExample.setUpSampleData();
        if (designerDataReady) {
            return;
        }
        // The flag is set before any grant or save runs, so a later call returns early even if
        // this call stops partway.
        designerDataReady = true;
        for (String item : PERMISSION_ITEMS) {
            PermissionServiceHelper.grant(kd.bos.context.RequestContext.get().getCurrUserId(), APP_ID, item);
        }
        // Each of the two bills gets a link set with one item whose parent entity key is
        // entryentity. The rule below and RuleTabs.open link through this same entry key.
        for (String bill : new String[]{BotpExample.SOURCE_BILL, BotpExample.TARGET_BILL}) {
            LinkSetElement linkSet = new LinkSetElement();
            LinkSetItemElement item = new LinkSetItemElement();
            item.setParentEntityKey("entryentity");
            linkSet.getItems().add(item);
            ConvertMetaServiceHelper.saveLinkSet(bill, linkSet);
        }
        // The rule starts from the template's blank rule and then receives its id, its ISV and the
        // source and target bills of the sample pair.
        ConvertRuleMetadata rule = new ConvertRuleTemplate().CreateBlankRule();
        rule.setId(ISV_RULE);
        rule.setIsv(OTHER_ISV);
        ConvertRuleElement element = rule.getRuleElement();
        element.setName(new LocaleString("开发商规则"));
        element.setSourceEntityNumber(BotpExample.SOURCE_BILL);
        element.setTargetEntityNumber(BotpExample.TARGET_BILL);
        element.getLinkEntityPolicy().setSourceEntryKey("entryentity");
        element.getLinkEntityPolicy().setTargetEntryKey("entryentity");
        // billno maps to billno. This is the single field-map row that lockedFields names below,
        // so the designer has a row it can show as locked.
        FieldMapItem billno = new FieldMapItem();
        billno.setTargetFieldKey("billno");
        billno.setSourceFieldKey("billno");
        element.getFieldMapPolicy().getFieldMaps().add(billno);
        // Two elements are added: a global-condition element on the base-info model carrying
        // check_global_colbtnext, and a multi-select element on the field-mapping model listing
        // billno.
        ExtControlElement noExtend = ExtControlElement.createNewInstanceByGlobalCondition(ExtControlModelEnum.BASE_INFO.getType());
        noExtend.getExtControlParam().addParam(new ExtControlParam.Param("check_global_colbtnext", true));
        ExtControlElement lockedFields = ExtControlElement.createNewInstanceByMultiSelect(ExtControlModelEnum.FIELD_MAPING.getType());
        lockedFields.getExtControlParam().addParam(new ExtControlParam.Param("billno", true));
        element.getExtElements().addAll(Arrays.asList(noExtend, lockedFields));
        ConvertMetaServiceHelper.save(rule);
    }

    /** the designer for a source and a target bill, as the platform opens it */
    public static FormView open(String sourceBill, String targetBill) {
        // The data is prepared before the parameter is built. SourceBill and TargetBill go in as
        // custom parameters, and the rights check runs against APP_ID, the application whose items
        // were just granted.
        setUpDesignerData();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_CONVERT_RULE);
        parameter.setCustomParam("SourceBill", sourceBill);
        parameter.setCustomParam("TargetBill", targetBill);
        parameter.setCheckRightAppId(APP_ID);
        return FormView.open(parameter);
    }

    /** the user clicks a toolbar item of the designer's main toolbar */
    public static void click(FormView designer, String itemKey) {
        ((Toolbar) designer.getControl("tbar_main")).clickItem(itemKey);
    }

    /**
     * Selects the rule with this id by clicking its node in tv_rules. Later reads of the model
     * then see that rule's fields.
     */
    public static void clickRule(FormView designer, String ruleId) {
        ((TreeView) designer.getControl("tv_rules")).clickNode(ruleId);
    }

    /** the id of the rule node whose name is this, or null */
    public static String ruleId(FormView designer, String name) {
        // Looks up a node by its display text rather than its id. run uses this after reopening,
        // when only the saved rule's name is known.
        return find(((TreeView) designer.getControl("tv_rules")).getNodes(), name);
    }

    /**
     * Searches depth-first in pre-order: a node's own text is checked before its children, and the
     * first match wins. For a tree A(1) with child B(2), searching for "B" checks A, descends, and
     * returns "2". A null child list counts as empty, and the name must not be null.
     */
    private static String find(List<TreeNode> nodes, String name) {
        for (TreeNode node : nodes == null ? java.util.Collections.<TreeNode>emptyList() : nodes) {
            String found = name.equals(node.getText()) ? node.getId() : find(node.getChildren(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** the factory-control settings of the designer's bills, set through the form its toolbar item opens */
    public static void controlSettings(FormView designer, boolean disableCreateRule, boolean carryCreateRule) {
        // The last child form is taken as the settings form, so the click must open one. Setting
        // both checkboxes and then clicking btnok lets the form hand its values back to the
        // designer.
        click(designer, "btn_control_create_rule");
        FormView settings = designer.getChildren().get(designer.getChildren().size() - 1);
        settings.getModel().setValue("btn_create_rule", disableCreateRule);
        settings.getModel().setValue("btn_carry_create_rule", carryCreateRule);
        settings.getControl("btnok").click();
    }

    /** the pop-up that asks which rule a new rule carries: the user picks one */
    public static void pickCarriedRule(FormView designer, String ruleId) {
        // The picked rule is sent under the key node. The data is returned before close, so the
        // designer receives the choice before the pop-up goes away.
        FormView pop = designer.getChildren().get(designer.getChildren().size() - 1);
        Map<String, Object> returned = new HashMap<>();
        returned.put("node", ruleId);
        pop.returnDataToParent(returned);
        pop.close();
    }

    /**
     * run plays the script in a fixed order. Rename the shown rule, visit the locked ISV rule,
     * then create, copy, inherit, extend and delete rules. Then save twice, reopen, delete the
     * inherited rule, and finally try the two factory-control settings. Later steps depend on ids
     * and names captured in earlier ones.
     */
    static void run() {
        FormView designer = open(BotpExample.SOURCE_BILL, BotpExample.TARGET_BILL);
        say("opened " + FORM_CONVERT_RULE + " for " + BotpExample.SOURCE_BILL + " -> " + BotpExample.TARGET_BILL + " as ISV " + RuleIsvHelper.getUserIsv());
        show(designer);
        // The renamed text matters later: after reopening, the saved inherited rule is found by a
        // name that starts with it.
        designer.getModel().setValue("fmulilangname", "源单到目标单（已改）");
        say("renamed the shown rule, then click " + ISV_RULE + ":");
        clickRule(designer, ISV_RULE);
        show(designer);
        EntryGrid fieldMap = designer.getControl("fieldmappolicy");
        say("  locked pages: tbpage_fieldmap enabled=" + designer.isEnable("tbpage_fieldmap", -1) + ", lblisv visible="
                + designer.isVisible("lblisv") + ", field-map rows locked=" + fieldMap.getLockedRows());
        // btnext on the ISV rule, whose elements forbid extending it. Only the last notification
        // is printed.
        click(designer, "btnext");
        say("btnext on " + ISV_RULE + ": " + last(designer));
        clickRule(designer, "rule_src_tgt");
        say("back to rule_src_tgt:");
        show(designer);

        click(designer, "btnnewrule");
        say("btnnewrule:");
        show(designer);
        // The new rule's id is read from fid while that rule is shown. It is kept so the rule can
        // be selected and deleted later.
        String newRule = (String) designer.getModel().getValue("fid");
        clickRule(designer, "rule_src_tgt");
        click(designer, "tbncopy");
        say("tbncopy on rule_src_tgt:");
        show(designer);
        // The copy's id is captured the same way. btninherit then acts on the copy, because the
        // copy is what the designer shows at that moment.
        String copy = (String) designer.getModel().getValue("fid");
        click(designer, "btninherit");
        say("btninherit on the copy:");
        show(designer);
        // The copy is selected again by its id before each btnext, so the click acts on the copy
        // and not on whatever rule the previous step left shown.
        clickRule(designer, copy);
        click(designer, "btnext");
        say("btnext on the copy:");
        show(designer);
        clickRule(designer, copy);
        click(designer, "btnext");
        say("btnext on the copy again: " + last(designer));

        // Deletion is tried on the enabled, saved sample rule, and the notification is printed.
        // After that, the unsaved new rule is deleted and the tree is printed again.
        clickRule(designer, "rule_src_tgt");
        click(designer, "btndelete");
        say("btndelete on rule_src_tgt (enabled, saved): " + last(designer));
        clickRule(designer, newRule);
        click(designer, "btndelete");
        say("btndelete on the new rule: it leaves the tree");
        show(designer);

        click(designer, "btnsave");
        // btnsave opens a report form as the last child. Its form id, caption and checkresult
        // parameter are printed, followed by what the store holds for the pair.
        FormView report = designer.getChildren().get(designer.getChildren().size() - 1);
        say("btnsave: opened " + report.getFormShowParameter().getFormId() + " (" + report.getFormShowParameter().getCaption()
                + "): " + report.getFormShowParameter().getCustomParam("checkresult"));
        say("  saved rules of the pair: " + savedRules());
        clickRule(designer, "rule_src_tgt");
        // The sample rule's link entities are set to entryentity, matching the link sets saved in
        // setUpDesignerData, and then the rules are saved again.
        designer.getModel().setValue("fsourceentrykey", "entryentity");
        designer.getModel().setValue("ftargetentrykey", "entryentity");
        click(designer, "btnsave");
        say("mended rule_src_tgt's linked entities, btnsave: " + last(designer));
        say("  saved rules of the pair: " + savedRules());
        say("reopened:");
        // The variable now holds a fresh designer. The earlier view is no longer used.
        designer = open(BotpExample.SOURCE_BILL, BotpExample.TARGET_BILL);
        show(designer);
        clickRule(designer, ruleId(designer, "源单到目标单（已改）_复制_继承"));
        click(designer, "btndelete");
        click(designer, "btnsave");
        say("deleted the saved inherited rule, btnsave: " + last(designer));
        say("  saved rules of the pair: " + savedRules());

        // With new rules forbidden, btnnewrule only reports a notification. With carrying on, the
        // second btnnewrule opens a pop-up whose nodes parameter is printed before a rule is
        // picked.
        controlSettings(designer, true, false);
        click(designer, "btnnewrule");
        say("factory control forbids new rules; btnnewrule: " + last(designer));
        controlSettings(designer, false, true);
        click(designer, "btnnewrule");
        FormView pop = designer.getChildren().get(designer.getChildren().size() - 1);
        say("factory control carries new rules; btnnewrule opened " + pop.getFormShowParameter().getFormId()
                + " with " + pop.getFormShowParameter().getCustomParam("nodes"));
        pickCarriedRule(designer, ISV_RULE);
        say("picked " + ISV_RULE + ":");
        show(designer);
        new CarryParamDataHelper().updateData(BotpExample.SOURCE_BILL, BotpExample.TARGET_BILL, false, false, null);
    }

    /** prints the rule tree and the rule the designer shows */
    static void show(FormView designer) {
        // The tree and the shown rule's header and field map come from the same designer model.
        StringBuilder tree = new StringBuilder();
        print(((TreeView) designer.getControl("tv_rules")).getNodes(), "", tree);
        say("  tree:" + tree);
        StringBuilder fields = new StringBuilder();
        for (kd.bos.dataentity.entity.DynamicObject row : designer.getModel().getEntryEntity("fieldmappolicy")) {
            // Rows without a source field are skipped, whether the value is null or an empty
            // string, so only mapped rows appear, written as target<-source.
            if (row.get("fsourcefield") != null && !"".equals(row.get("fsourcefield"))) {
                fields.append(fields.length() == 0 ? "" : ", ").append(row.get("ftargetfield")).append("<-").append(row.get("fsourcefield"));
            }
        }
        say("  shown: " + designer.getModel().getValue("fid") + " " + designer.getModel().getValue("fmulilangname")
                + " enabled=" + designer.getModel().getValue("fenabled") + " links=" + designer.getModel().getValue("fsourceentrykey")
                + "/" + designer.getModel().getValue("ftargetentrykey") + " field map=[" + fields + "]");
    }

    /**
     * Each node goes on its own line, with its text followed by its id in brackets. The indent
     * grows by two spaces per level, so a child of a root node is printed with "  " before it.
     */
    private static void print(List<TreeNode> nodes, String indent, StringBuilder text) {
        for (TreeNode node : nodes == null ? java.util.Collections.<TreeNode>emptyList() : nodes) {
            text.append("\n    ").append(indent).append(node.getText()).append(" (").append(node.getId()).append(")");
            print(node.getChildren(), indent + "  ", text);
        }
    }

    /**
     * Reads the pair's rules from the store, not from the designer. Names are joined with ", ",
     * and disabled rules get a " (disabled)" suffix.
     */
    static String savedRules() {
        StringBuilder text = new StringBuilder();
        for (ConvertRuleMetadata rule : ConvertMetaServiceHelper.loadMetas(BotpExample.SOURCE_BILL, BotpExample.TARGET_BILL)) {
            text.append(text.length() == 0 ? "" : ", ").append(rule.getName()).append(rule.getRuleElement().isEnabled() ? "" : " (disabled)");
        }
        return text.toString();
    }

    /**
     * Returns the latest notification, or "(none)" when the view has none, so a step that raises
     * nothing still prints a value.
     */
    private static String last(FormView view) {
        List<String> notifications = view.getNotifications();
        return notifications.isEmpty() ? "(none)" : notifications.get(notifications.size() - 1);
    }

    private static void say(String text) {
        System.out.println(text);
    }
}

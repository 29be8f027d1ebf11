/*
 * Drives the convert-rule designer through RuleDesigner on the sample source-to-target bill pair.
 * It covers switching between listed rules, the check that blocks a save, refusals to delete or to
 * extend twice, locks on another ISV's rule, the default rule created for a pair with no rules,
 * and factory control on new rules. Results are read from the model's "fid" and other fields, from
 * the latest notification, or from the form id of the last child form opened. Tests that change
 * stored rules or carry-param data put them back in a finally block.
 */
package kd.bos.designer.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import botp.example.BotpExample;
import botp.example.RuleDesigner;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.extcontrol.helper.CarryParamDataHelper;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.control.EntryGrid;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

public class ConvertRuleEditTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with a freshly opened
     * designer showing the sample rule.
     */
    private final FormView designer = RuleDesigner.open(BotpExample.SOURCE_BILL, BotpExample.TARGET_BILL);

    /**
     * Returns the newest notification; with none shown, get(-1) throws IndexOutOfBoundsException
     * and the test errors.
     */
    private static String last(FormView view) {
        return view.getNotifications().get(view.getNotifications().size() - 1);
    }

    /**
     * "fid" holds the id of the rule the designer is currently showing.
     */
    private String shown() {
        return (String) designer.getModel().getValue("fid");
    }

    @Test
    public void rulesAreListedAndSwitchedKeepingTheirEdits() {
        assertEquals("rule_src_tgt", shown());
        assertEquals(RuleDesigner.ISV_RULE, RuleDesigner.ruleId(designer, "开发商规则"));
        RuleDesigner.click(designer, "btnnewrule");
        String newRule = shown();
        assertEquals(Boolean.FALSE, designer.getModel().getValue("fenabled"));
        designer.getModel().setValue("fmulilangname", "改名的新规则");
        RuleDesigner.clickRule(designer, "rule_src_tgt");
        assertEquals("源单到目标单", designer.getModel().getValue("fmulilangname").toString());
        RuleDesigner.clickRule(designer, newRule);
        assertEquals("改名的新规则", designer.getModel().getValue("fmulilangname").toString());
    }

    @Test
    public void saveIsBlockedWhileAnEnabledRuleFailsItsCheck() {
        RuleDesigner.click(designer, "btnnewrule");
        String newRule = shown();
        designer.getModel().setValue("fenabled", true);
        designer.getModel().setValue("fsourceentrykey", "");
        RuleDesigner.click(designer, "btnsave");
        List<FormView> children = designer.getChildren();
        assertEquals("botp_rulecheckreport", children.get(children.size() - 1).getFormShowParameter().getFormId());
        assertNull(ConvertMetaServiceHelper.loadMeta(newRule, false));
    }

    /** the sample rule requires srcbillno through its own extension control; a new enabled rule that leaves it unmapped still saves */
    @Test
    public void mustInputParamsOfOneRuleAreNotRequiredOfAnother() {
        // The first load is kept untouched so the finally block can save it back; the second is
        // the one altered and saved.
        ConvertRuleMetadata original = ConvertMetaServiceHelper.loadMeta(BotpExample.RULE_SRC_TGT, false);
        ConvertRuleMetadata required = ConvertMetaServiceHelper.loadMeta(BotpExample.RULE_SRC_TGT, false);
        ExtControlElement fields = ExtControlElement.createNewInstanceByMultiSelect(ExtControlModelEnum.FIELD_MAPING.getType());
        fields.getExtControlParam().addParam(new ExtControlParam.Param("srcbillno", true, true, false));
        required.getRuleElement().getExtElements().add(fields);
        required.getRuleElement().getLinkEntityPolicy().setSourceEntryKey("entryentity");
        required.getRuleElement().getLinkEntityPolicy().setTargetEntryKey("entryentity");
        ConvertMetaServiceHelper.save(required);
        // The pair's carry-param data is set to one field-mapping element with no params; the
        // finally block clears it again by passing null.
        new CarryParamDataHelper().updateData(BotpExample.SOURCE_BILL, BotpExample.TARGET_BILL, false, false, SerializationUtils.toJsonString(
                Collections.singletonList(ExtControlElement.createNewInstanceByMultiSelect(ExtControlModelEnum.FIELD_MAPING.getType()))));
        FormView view = RuleDesigner.open(BotpExample.SOURCE_BILL, BotpExample.TARGET_BILL);
        try {
            RuleDesigner.click(view, "btnnewrule");
            view.getModel().setValue("fenabled", true);
            RuleDesigner.click(view, "btnsave");
            // The save succeeds even though the stored sample rule now requires srcbillno.
            assertEquals("保存成功。", last(view));
        } finally {
            // The new rule is deleted by the id the view shows before the original rule and the
            // carry-param data are restored.
            ConvertMetaServiceHelper.delete(new String[]{(String) view.getModel().getValue("fid")});
            ConvertMetaServiceHelper.save(original);
            new CarryParamDataHelper().updateData(BotpExample.SOURCE_BILL, BotpExample.TARGET_BILL, false, false, null);
        }
    }

    @Test
    public void anEnabledSavedRuleIsNotDeleted() {
        RuleDesigner.click(designer, "btndelete");
        assertEquals("已启用的规则，不允许删除。", last(designer));
        assertEquals("rule_src_tgt", RuleDesigner.ruleId(designer, "源单到目标单"));
    }

    @Test
    public void aRuleIsExtendedOnce() {
        RuleDesigner.click(designer, "btnnewrule");
        String newRule = shown();
        RuleDesigner.click(designer, "btnext");
        assertEquals("新建转换规则_扩展", designer.getModel().getValue("fmulilangname").toString());
        RuleDesigner.clickRule(designer, newRule);
        RuleDesigner.click(designer, "btnext");
        assertEquals("您所选的规则，已经存在了扩展，不允许扩展多次。", last(designer));
    }

    @Test
    public void aRuleOfAnotherIsvIsLockedWithItsExtensionControl() {
        RuleDesigner.clickRule(designer, RuleDesigner.ISV_RULE);
        assertFalse(designer.isEnable("tbpage_fieldmap", -1));
        assertTrue(designer.isVisible("lblisv"));
        assertEquals(Collections.singleton(0), ((EntryGrid) designer.getControl("fieldmappolicy")).getLockedRows());
        RuleDesigner.click(designer, "btnext");
        assertEquals("当前规则已被出厂管控，禁止此操作。", last(designer));
        assertEquals(RuleDesigner.ISV_RULE, shown());
    }

    /** the target-to-source pair has no rules: the designer creates and saves a default one; a new rule is saved beside it */
    @Test
    public void aPairWithoutRulesGetsADefaultRuleAndSavesNewOnes() {
        // Merely opening the reversed pair stores one rule marked as default, and the designer
        // shows it with "fdefault" set.
        FormView reversed = RuleDesigner.open(BotpExample.TARGET_BILL, BotpExample.SOURCE_BILL);
        List<ConvertRuleMetadata> saved = ConvertMetaServiceHelper.loadMetas(BotpExample.TARGET_BILL, BotpExample.SOURCE_BILL);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getRuleElement().isDefRule());
        assertEquals(saved.get(0).getId(), reversed.getModel().getValue("fid"));
        assertEquals(Boolean.TRUE, reversed.getModel().getValue("fdefault"));

        RuleDesigner.click(reversed, "btnnewrule");
        reversed.getModel().setValue("fmulilangname", "保存的新规则");
        RuleDesigner.click(reversed, "btnsave");
        assertEquals("保存成功。", last(reversed));
        // Reopening the designer lists the new rule by name, and the store now holds two rules for
        // the pair.
        FormView reopened = RuleDesigner.open(BotpExample.TARGET_BILL, BotpExample.SOURCE_BILL);
        assertNotNull(RuleDesigner.ruleId(reopened, "保存的新规则"));
        assertEquals(2, ConvertMetaServiceHelper.loadMetas(BotpExample.TARGET_BILL, BotpExample.SOURCE_BILL).size());
    }

    @Test
    public void factoryControlForbidsOrCarriesNewRules() {
        try {
            RuleDesigner.controlSettings(designer, true, false);
            RuleDesigner.click(designer, "btnnewrule");
            assertEquals("当前转换路线已出厂控制，不允许新建转换规则。", last(designer));
            assertEquals("rule_src_tgt", shown());

            RuleDesigner.controlSettings(designer, false, true);
            RuleDesigner.click(designer, "btnnewrule");
            List<FormView> children = designer.getChildren();
            assertEquals("botp_extclose_takenew_pop", children.get(children.size() - 1).getFormShowParameter().getFormId());
            RuleDesigner.pickCarriedRule(designer, RuleDesigner.ISV_RULE);
            assertEquals("新建转换规则", designer.getModel().getValue("fmulilangname").toString());
            // rowOf finds the field-map row whose target field is billno, so the check does not
            // depend on row order.
            int billno = BotpExample.rowOf(designer, "fieldmappolicy", "ftargetfield", "billno");
            assertEquals("billno", designer.getModel().getValue("fsourcefield", billno));
        } finally {
            new CarryParamDataHelper().updateData(BotpExample.SOURCE_BILL, BotpExample.TARGET_BILL, false, false, null);
        }
    }
}

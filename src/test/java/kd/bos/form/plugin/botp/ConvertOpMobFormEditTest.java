/*
 * Tests the two mobile draw wizards that BotpExample opens over a mobile target bill:
 * FORM_CONVERTOP_MOB, which picks from radio groups, and FORM_CONVERTOP_MOB_NEW, which picks from
 * combo fields. Each test opens a target bill, opens a wizard with a ConvertOpParameter, sets the
 * source bill and rule in the wizard's model and clicks the step buttons. It then checks the
 * source list the wizard shows, the prompts it raises and the selection it returns when it closes.
 * The draw-layouts switch is set through a static BotpExample call, so it is turned back off after
 * every test and only the test that turns it on sees it.
 */
package kd.bos.form.plugin.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import botp.example.BotpExample;
import kd.bos.botp.LastBillRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.LastBillRuleRecord;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.container.Container;
import kd.bos.list.MobileList;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;

public class ConvertOpMobFormEditTest {

    /**
     * JUnit runs this after each test, even one that fails, so the switch cannot leak into the
     * tests that follow.
     */
    @After
    public void clearDrawLayouts() {
        BotpExample.setDrawLayouts(false);
    }

    /**
     * Opens a fresh mobile target bill and then the given wizard over it. A null parameter means
     * the default draw parameter built from that same target; hideDrawForm is passed on as given.
     */
    private static FormView openWizard(String formId, ConvertOpParameter parameter, boolean hideDrawForm) {
        FormView target = BotpExample.openMobileTargetBill();
        return BotpExample.openMobileDraw(target, formId, parameter == null ? BotpExample.drawParameter(target) : parameter, hideDrawForm);
    }

    /**
     * Latest notification of the view. With no notifications the index is -1 and List.get throws
     * IndexOutOfBoundsException.
     */
    private static String last(FormView view) {
        return view.getNotifications().get(view.getNotifications().size() - 1);
    }

    /**
     * Options that the wizard added to a container at run time, one map per option; the tests read
     * its "value" entry and count the options.
     */
    private static List<Map<String, Object>> radios(FormView wizard, String key) {
        return ((Container) wizard.getControl(key)).getAddedControls();
    }

    /**
     * Draw parameter with the source bill and rule already chosen. The hidden-wizard test needs
     * these so the wizard has everything it needs without showing its steps.
     */
    private static ConvertOpParameter defaults(FormView target) {
        ConvertOpParameter parameter = BotpExample.drawParameter(target);
        parameter.setDefSourceBill(BotpExample.SOURCE_BILL);
        parameter.setDefRuleId(BotpExample.RULE_SRC_TGT_AUDITED);
        return parameter;
    }

    @Test
    public void radioWizardListsTheSourceBillsUnderTheDrawFilterAndReturnsTheSelection() {
        BotpExample.setDrawLayouts(true);
        FormView target = BotpExample.openMobileTargetBill();
        FormView wizard = BotpExample.openMobileDraw(target, BotpExample.FORM_CONVERTOP_MOB, BotpExample.drawParameter(target), false);
        // With draw layouts on, an option value joins the source bill id and a layout id with "&".
        // The test expects the option at index 1 to carry the mobile source layout.
        assertEquals("demo_srcbill&L_SRC_MOB", radios(wizard, "cardentryrowap").get(1).get("value"));
        wizard.getModel().setValue("radiogroupfield", "demo_srcbill&L_SRC_MOB");
        wizard.getControl("nextstep1").click();
        // The rule can be set only after nextstep1, because that step fills the rule radios for
        // the chosen source bill.
        wizard.getModel().setValue("radiogroupfield1", BotpExample.RULE_SRC_TGT_AUDITED);
        wizard.getControl("nextstep2").click();

        MobileList list = wizard.getControl("mobilelistap");
        // Two source rows are expected in the list once the second step has passed.
        assertEquals(2, list.getRows().size());
        // The wizard stores the parameter as JSON in the target's page cache under
        // MOB_CALLBACK_ID. The rule chosen in the wizard is stored there as the default rule.
        ConvertOpParameter cached = SerializationUtils.fromJsonString(target.getPageCache().get(BotpExample.MOB_CALLBACK_ID), ConvertOpParameter.class);
        assertEquals(BotpExample.RULE_SRC_TGT_AUDITED, cached.getDefRuleId());
        // Selecting rows both closes the wizard and hands back the two selected rows as its return
        // data.
        list.select(BotpExample.SRC_001, BotpExample.SRC_003);
        assertTrue(wizard.isClosed());
        assertEquals(2, ((ListSelectedRowCollection) wizard.getReturnData()).size());
    }

    @Test
    public void comboWizardOpensTheMobileListAndReturnsItsSelection() {
        // A null parameter makes openWizard build the default draw parameter.
        FormView wizard = openWizard(BotpExample.FORM_CONVERTOP_MOB_NEW, null, false);
        wizard.getModel().setValue("combofield", BotpExample.SOURCE_BILL);
        wizard.getModel().setValue("combofield1", BotpExample.RULE_SRC_TGT_AUDITED);
        wizard.getControl("nextstep1").click();

        // The combo wizard shows no list control of its own. It opens a list form as its first
        // child page.
        ListView list = (ListView) wizard.getChildren().get(0);
        assertEquals("bos_moblisttabf7", list.getFormShowParameter().getFormId());
        // The list opens inside the wizard's panel flexpanelap2 and not as a separate page.
        assertEquals("flexpanelap2", list.getFormShowParameter().getOpenStyle().getTargetKey());
        assertEquals(2, list.getPageData().size());
        list.selectRows(BotpExample.SRC_003);
        assertTrue(wizard.isClosed());
        assertEquals(BotpExample.SRC_003, ((ListSelectedRowCollection) wizard.getReturnData()).get(0).getPrimaryKeyValue());
    }

    @Test
    public void wizardsAskForTheSourceBillAndTheRule() {
        FormView radio = openWizard(BotpExample.FORM_CONVERTOP_MOB, null, false);
        radio.getControl("nextstep1").click();
        // Clicking next with no source bill chosen stops at step one and notifies that a source
        // bill must be chosen.
        assertEquals("请选择源单据。", last(radio));
        radio.getModel().setValue("radiogroupfield", BotpExample.SOURCE_BILL);
        radio.getControl("nextstep1").click();
        // The source bill is set, but no rule is, so step two stops with the rule prompt.
        radio.getControl("nextstep2").click();
        assertEquals("请选择转换规则。", last(radio));
        // Step one added one radio for each of two rules. Going back with upstep1 empties the rule
        // container, so stepping forward again rebuilds it.
        assertEquals(2, radios(radio, "cardentryrowap1").size());
        radio.getControl("upstep1").click();
        assertTrue(radios(radio, "cardentryrowap1").isEmpty());

        FormView combo = openWizard(BotpExample.FORM_CONVERTOP_MOB_NEW, null, false);
        combo.getModel().setValue("combofield", BotpExample.SOURCE_BILL);
        // An empty string counts as no rule. The wizard shows the prompt, opens no list and stays
        // open.
        combo.getModel().setValue("combofield1", "");
        combo.getControl("nextstep1").click();
        assertEquals("请选择转换规则。", last(combo));
        assertTrue(combo.getChildren().isEmpty() && !combo.isClosed());
    }

    @Test
    public void comboWizardDefaultsToTheLastUsedBillAndRule() {
        LastBillRuleService service = new LastBillRuleService();
        // Reads the stored choice for the current user, the target bill and "draw". The in-memory
        // service returns an empty record when nothing is stored yet, so the setters below always
        // have a record to fill.
        LastBillRuleRecord record = service.getLastBillRuleRecord(RequestContext.get().getCurrUserId(), BotpExample.TARGET_BILL, "draw");
        record.setBill(BotpExample.SOURCE_BILL);
        record.setRule(BotpExample.RULE_SRC_TGT_AUDITED);
        // Stores the record so the wizard opened next finds it.
        service.addRecord(record);
        FormView wizard = openWizard(BotpExample.FORM_CONVERTOP_MOB_NEW, null, false);
        // The combo wizard reads the stored record when it opens and presets both combos from it.
        assertEquals(BotpExample.SOURCE_BILL, wizard.getModel().getValue("combofield"));
        assertEquals(BotpExample.RULE_SRC_TGT_AUDITED, wizard.getModel().getValue("combofield1"));
    }

    @Test
    public void hiddenWizardsDrawStraightAwayWithTheDefaults() {
        FormView target = BotpExample.openMobileTargetBill();
        // The last argument true hides the wizard, and defaults() supplies the bill and rule. The
        // radio wizard therefore hides its steps panel and fills its list at once.
        FormView radio = BotpExample.openMobileDraw(target, BotpExample.FORM_CONVERTOP_MOB, defaults(target), true);
        assertFalse(radio.isVisible("stepsap"));
        assertEquals(2, ((MobileList) radio.getControl("mobilelistap")).getRows().size());

        // The same target is reused. The combo wizard likewise skips its steps and opens its list
        // child straight away.
        FormView combo = BotpExample.openMobileDraw(target, BotpExample.FORM_CONVERTOP_MOB_NEW, defaults(target), true);
        assertFalse(combo.isVisible("stepsap"));
        assertEquals(2, ((ListView) combo.getChildren().get(0)).getPageData().size());
    }
}

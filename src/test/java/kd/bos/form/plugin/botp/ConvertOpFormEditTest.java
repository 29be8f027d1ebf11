/*
 * Tests the convert-operation dialog that a source list or an open target bill opens for push or
 * draw. It lists bills and rules and applies bill parameters and the last used bill and rule. On
 * OK it opens the results, hands the push to a background task, shows a report of failed source
 * bills, or refuses. pushDialog sets fbill before frule because the rule items depend on the bill.
 * Bill parameters saved for the source bill are shared state, so @After saves an empty map to
 * reset them.
 */
package kd.bos.form.plugin.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import botp.example.BotpExample;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.LastBillRuleRecord;
import kd.bos.botp.LastBillRuleService;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.botp.Push;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.BillView;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class ConvertOpFormEditTest {

    @After
    public void clearBillParameters() {
        SystemParamServiceHelper.saveBillParameter(BotpExample.SOURCE_BILL, new java.util.HashMap<>());
    }

    private static FormView pushDialog(ListView list, ConvertOpParameter parameter, String bill, String rule) {
        FormView dialog = BotpExample.openConvertOp(list, parameter);
        dialog.getModel().setValue("fbill", bill);
        dialog.getModel().setValue("frule", rule);
        return dialog;
    }

    private static List<String> values(FormView view, String key) {
        // Collects the combo's item values, not their captions, so lists can be compared as text.
        List<String> values = new ArrayList<>();
        for (ComboItem item : ((ComboEdit) view.getControl(key)).getComboItems()) {
            values.add(item.getValue());
        }
        return values;
    }

    private static FormView lastChild(FormView view) {
        // The newest child view is the one the last action opened.
        return view.getChildren().get(view.getChildren().size() - 1);
    }

    @Test
    public void pushCreatesOneTargetBillPerSourceBillAndOpensThem() {
        ListView list = BotpExample.openSourceList();
        FormView dialog = pushDialog(list, BotpExample.pushParameter(BotpExample.SRC_001, BotpExample.SRC_002),
                BotpExample.TARGET_BILL, BotpExample.RULE_SRC_TGT);
        assertEquals("[@all, rule_src_tgt, rule_src_tgt_audited]", values(dialog, "frule").toString());
        assertEquals("[0, 1, 2]", values(dialog, "frelationorg").toString());
        // frelationorg offers 0, 1 and 2; with 2 picked, the first target bill's org is 华北公司.
        dialog.getModel().setValue("frelationorg", "2");
        dialog.getControl("btnok").click();

        assertTrue(dialog.isClosed());
        ListView targets = (ListView) lastChild(list);
        assertEquals(BotpExample.TARGET_BILL, ((ListShowParameter) targets.getFormShowParameter()).getBillFormId());
        // Two source bills give two target bills, shown in a new list of the target bill type.
        assertEquals(2, targets.getPageData().size());
        DynamicObject first = targets.getPageData().get(0);
        assertEquals("SRC-001", first.getString("srcbillno"));
        assertEquals("华北公司", first.getDynamicObject("org").getString("name"));
        assertEquals("螺母", first.getDynamicObjectCollection("entryentity").get(1).getString("material"));
    }

    @Test
    public void backgroundPushClosesTheDialogAndSavesWhenTheTaskEnds() throws InterruptedException {
        ListView list = BotpExample.openSourceList();
        FormView dialog = pushDialog(list, BotpExample.pushParameter(BotpExample.SRC_003),
                BotpExample.TARGET_BILL, BotpExample.RULE_SRC_TGT);
        // backgroundoption 2 forces the background path, and the list then shows the over-20000
        // notice even for a single source bill.
        dialog.getModel().setValue("backgroundoption", "2");
        dialog.getControl("btnok").click();

        assertTrue(dialog.isClosed());
        assertEquals("下推数量超过20000条，已转后台执行。", list.getNotifications().get(0));
        // awaitBackgroundPush waits for the task to end, which is why the method declares
        // InterruptedException.
        ConvertOperationResult result = BotpExample.awaitBackgroundPush(dialog);
        assertEquals(1, result.getTargetBillIds().size());
    }

    @Test
    public void pushWithAFailedSourceBillShowsTheReportAndKeepsTheDialog() {
        ListView list = BotpExample.openSourceList();
        FormView dialog = pushDialog(list, BotpExample.pushParameter(BotpExample.SRC_001, BotpExample.SRC_002),
                BotpExample.TARGET_BILL, BotpExample.RULE_SRC_TGT_AUDITED);
        // The audited rule rejects SRC-002 with the message that the source does not meet the
        // rule's enable condition, while SRC-001 succeeds; the dialog stays open and opens the
        // report instead.
        dialog.getControl("btnok").click();

        assertFalse(dialog.isClosed());
        FormView report = lastChild(dialog);
        assertEquals(Push.FORM_REPORT, report.getFormShowParameter().getFormId());
        // The report lines arrive as a JSON list in the billreports custom parameter, one map per
        // source bill, with SRC-001 first.
        List<?> lines = SerializationUtils.fromJsonString((String) report.getFormShowParameter().getCustomParam("billreports"), List.class);
        assertEquals(true, ((Map<?, ?>) lines.get(0)).get("success"));
        assertEquals("SRC-002", ((Map<?, ?>) lines.get(1)).get("billno"));
        assertEquals("源单不满足转换规则的启用条件。", ((Map<?, ?>) lines.get(1)).get("message"));
    }

    @Test
    public void autoMatchIsRefusedWhenARuleMustBeChosen() {
        ListView list = BotpExample.openSourceList();
        ConvertOpParameter parameter = BotpExample.pushParameter(BotpExample.SRC_001);
        // With setMustSelectRule on, choosing @all is refused at OK and no child view opens under
        // the dialog.
        parameter.setMustSelectRule(true);
        FormView dialog = pushDialog(list, parameter, BotpExample.TARGET_BILL, "@all");
        dialog.getControl("btnok").click();

        assertEquals("请先选择转换规则。", dialog.getNotifications().get(0));
        assertFalse(dialog.isClosed());
        assertTrue(list.getChildren().size() == 1 && dialog.getChildren().isEmpty());
    }

    @Test
    public void drawFillsTheOpenBillAndReleasesTheSourcesOnlyWhenItIsSaved() {
        BillView target = BotpExample.openNewTargetBill();
        // Drawing from an open target bill: OK opens a source list that shows two bills for the
        // audited rule, and two of them are picked.
        FormView dialog = BotpExample.openConvertOp(target, BotpExample.drawParameter(target));
        dialog.getModel().setValue("fbill", BotpExample.SOURCE_BILL);
        dialog.getModel().setValue("frule", BotpExample.RULE_SRC_TGT_AUDITED);
        dialog.getControl("btnok").click();
        ListView sources = (ListView) lastChild(dialog);
        assertEquals(2, sources.getPageData().size());
        sources.selectRows(BotpExample.SRC_001, BotpExample.SRC_003);

        assertTrue(dialog.isClosed());
        // Two drawn sources fill three entry rows, and SRC-003's row is the last one.
        assertEquals(3, target.getModel().getEntryRowCount("entryentity"));
        assertEquals("SRC-003", target.getModel().getValue("entrysrcno", 2));
        // The draw adds ReleaseConvertDataMutexPlugin as the target's last plugin.
        assertTrue(target.getPlugins().get(target.getPlugins().size() - 1) instanceof ReleaseConvertDataMutexPlugin);
        DataMutex mutex = DataMutex.create();
        // Source 1001 stays locked under botp while the target is unsaved and after a failed save
        // with billstatus B. Only a successful save releases it, after which the test takes the
        // lock and frees it again.
        assertFalse(mutex.require("1001", BotpExample.SOURCE_BILL, "botp"));
        target.getModel().setValue("billstatus", "B");
        assertFalse(target.invokeOperation("save").isSuccess());
        assertFalse(mutex.require("1001", BotpExample.SOURCE_BILL, "botp"));
        target.save();
        assertTrue(mutex.require("1001", BotpExample.SOURCE_BILL, "botp"));
        mutex.release("1001", BotpExample.SOURCE_BILL, "botp");
    }

    @Test
    public void billParametersSetShowReportAndForceWholeConvert() {
        // The first two flags come back as showreport and wholeconvert set, with wholeconvert
        // disabled and a tip saying the bill enforces whole-bill conversion.
        BotpExample.setBillParameters(BotpExample.SOURCE_BILL, true, true, false);
        FormView dialog = BotpExample.openConvertOp(BotpExample.openSourceList(), BotpExample.pushParameter(BotpExample.SRC_001));

        assertEquals(true, dialog.getModel().getValue("showreport"));
        assertEquals(true, dialog.getModel().getValue("wholeconvert"));
        assertFalse(dialog.isEnabled("wholeconvert"));
        assertEquals("当前单据已控制按整单转换。", ((Map<?, ?>) dialog.getControlMetadata("wholeconvert").get("tips")).get("content").toString());
    }

    @Test
    public void onlyRulesWhoseRunConditionHoldsAreOffered() {
        // Only the third flag is on, and the dialog then offers just rule_src_tgt for SRC-002.
        BotpExample.setBillParameters(BotpExample.SOURCE_BILL, false, false, true);
        ListView list = BotpExample.openSourceList();
        FormView dialog = BotpExample.openConvertOp(list, BotpExample.pushParameter(BotpExample.SRC_002));
        assertEquals("[, demo_tgtbill]", values(dialog, "fbill").toString());
        assertEquals("[rule_src_tgt]", values(dialog, "frule").toString());

        // With that rule disabled, opening throws KDBizException saying no enabled conversion
        // route was found. finally re-enables it because the rule's state outlives this test.
        ConvertRuleElement rule = ConvertMetaServiceHelper.loadRules(BotpExample.SOURCE_BILL, BotpExample.TARGET_BILL).get(0);
        rule.setEnabled(false);
        try {
            BotpExample.openConvertOp(list, BotpExample.pushParameter(BotpExample.SRC_002));
            throw new AssertionError("opened with no rule to run");
        } catch (KDBizException e) {
            assertEquals("没有找到正常启用的转换路线。", e.getMessage());
        } finally {
            rule.setEnabled(true);
        }
    }

    @Test
    public void lastUsedBillAndRuleAreTheDefaultsAndABillWithoutOrgsHidesTheOrgCombo() {
        LastBillRuleService service = new LastBillRuleService();
        // The record is kept per user, source bill and push operation; saving it makes TARGET_BILL
        // and RULE_SRC_TGT_AUDITED the dialog's starting values.
        LastBillRuleRecord record = service.getLastBillRuleRecord(RequestContext.get().getCurrUserId(), BotpExample.SOURCE_BILL, "push");
        record.setBill(BotpExample.TARGET_BILL);
        record.setRule(BotpExample.RULE_SRC_TGT_AUDITED);
        service.addRecord(record);
        FormView dialog = BotpExample.openConvertOp(BotpExample.openSourceList(), BotpExample.pushParameter(BotpExample.SRC_001));
        assertEquals(BotpExample.TARGET_BILL, dialog.getModel().getValue("fbill"));
        assertEquals(BotpExample.RULE_SRC_TGT_AUDITED, dialog.getModel().getValue("frule"));
        assertTrue(dialog.isVisible("frelationorg"));

        // Switching to the order bill reloads the rules to @all and rule_src_ord and hides
        // frelationorg.
        dialog.getModel().setValue("fbill", BotpExample.ORDER_BILL);
        assertEquals("[@all, rule_src_ord]", values(dialog, "frule").toString());
        assertFalse(dialog.isVisible("frelationorg"));
    }
}

/*
 * Tests the result page that Trackers.pushToResultPage and resultPageWith open after a push. A
 * converted bill opened from a page row runs save, submit and audit, and each successful operation
 * writes the bill number, status and save state back to that row and updates the summary label. A
 * failed operation changes neither the row nor the label. Closing the page drops the cached
 * unsaved bills and releases the push locks on the source bills, unless the keepresult parameter
 * is set. Mobile clients get the conversion report as a notification instead of a report child
 * form. After each test the push mutex on source bills 1001, 1002 and 1003 is released, so a lock
 * left by one test cannot block the next.
 */
package kd.bos.form.plugin.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import botp.example.BotpExample;
import botp.example.Trackers;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Label;
import kd.bos.mvc.BillView;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

public class ConvertTrackerEditTest {

    @After
    public void releaseSourceBills() {
        ConvertServiceHelper.releasePushMutex(BotpExample.SOURCE_BILL, new HashSet<>(Arrays.asList("1001", "1002", "1003")));
    }

    /**
     * Text of the summary label. It stays null until an operation has succeeded, as the
     * failed-audit test checks.
     */
    private static String label(FormView page) {
        return ((Label) page.getControl("lblsavestatus")).getText();
    }

    /**
     * Latest entry of a notification list. An empty list throws, because the index would be -1.
     */
    private static String last(List<String> notifications) {
        return notifications.get(notifications.size() - 1);
    }

    /** the bill of the row that the page's cached result still holds, null once released */
    private static DynamicObject cachedBill(FormView page, int row) {
        // The page keeps the whole conversion result as JSON in its page cache under
        // "ConvertOperationResult".
        ConvertOperationResult result = SerializationUtils.fromJsonString(page.getPageCache().get("ConvertOperationResult"),
                ConvertOperationResult.class);
        // Each row's "pageid" cell is the key of that row's bill inside the result. The loader
        // callback does nothing and the second argument is null.
        return result.loadTargetDataObject((entities, type) -> { }, null, (String) page.getModel().getValue("pageid", row));
    }

    @Test
    public void savingSubmittingAndAuditingABillOfTheResultPageMovesItsRowAndCounts() {
        // The first argument true asks for the conversion report. Two source bills give two
        // converted bills, one per page row.
        FormView page = Trackers.pushToResultPage(true, BotpExample.SRC_001, BotpExample.SRC_002);
        BillView bill = Trackers.openResultBill(page, 0);
        assertEquals("SRC-001", bill.getModel().getValue("srcbillno"));
        assertEquals(2, bill.getModel().getEntryRowCount("entryentity"));
        // Because the report was asked for, the bill shows it as its first child form.
        assertEquals("botp_convertreport", bill.getChildren().get(0).getEntityId());

        bill.invokeOperation("save");
        assertEquals("保存成功。", last(bill.getNotifications()));
        // Saving copies the new bill number and the temporary-save status into row 0 and sets
        // savestatus to "1". The label then counts 2 bills: 1 saved and 1 not yet saved.
        assertEquals(bill.getModel().getValue("billno"), page.getModel().getValue("billno", 0));
        assertEquals("暂存", page.getModel().getValue("billstatus", 0));
        assertEquals("1", page.getModel().getValue("savestatus", 0));
        assertEquals("共生成了2张单据：已保存1张，还有1张单据未保存", label(page));
        bill.invokeOperation("submit");
        // Each further step only changes the verb in the label; the total of 2 and the 1 unsaved
        // bill stay the same.
        assertEquals("共生成了2张单据：已提交1张，还有1张单据未保存", label(page));
        bill.invokeOperation("audit");
        assertEquals("已审核", page.getModel().getValue("billstatus", 0));
        assertEquals("共生成了2张单据：已审核1张，还有1张单据未保存", label(page));

        // SRC_002's converted bill is still unsaved, so its source stays locked while the page is
        // open. Closing the page drops that bill from the cache and unlocks both sources.
        assertTrue(Trackers.locked(BotpExample.SRC_002));
        page.close();
        assertNull(cachedBill(page, 1));
        assertFalse(Trackers.locked(BotpExample.SRC_001));
        assertFalse(Trackers.locked(BotpExample.SRC_002));
    }

    @Test
    public void aFailedOperationShowsItsErrorAndLeavesThePageAsItWas() {
        // The first argument false means no report is asked for, so the bill opens with no child
        // form.
        FormView page = Trackers.pushToResultPage(false, BotpExample.SRC_001);
        BillView bill = Trackers.openResultBill(page, 0);
        assertTrue("no report when it is not asked", bill.getChildren().isEmpty());

        // Auditing a bill still in temporary-save status fails with the status message. Row 0
        // keeps savestatus "0" and no bill number, and the label stays null.
        OperationResult result = bill.invokeOperation("audit");
        assertFalse(result.isSuccess());
        assertEquals("审核：单据状态为“暂存”，不能审核。", last(bill.getNotifications()));
        assertEquals("0", page.getModel().getValue("savestatus", 0));
        assertNull(page.getModel().getValue("billno", 0));
        assertNull(label(page));
        page.close();
    }

    @Test
    public void onMobileTheReportIsTheFirstSourceBillsFailureShownAsANotification() {
        // On a mobile client the report becomes a notification carrying the first source bill's
        // failure text. The desktop bill instead shows the report form and raises no notification.
        FormView page = Trackers.resultPageWith(BotpExample.RULE_SRC_TGT_AUDITED);
        BillView mobile = Trackers.openResultBillOnMobile(page, 0);
        assertEquals("源单不满足转换规则的启用条件。", last(mobile.getNotifications()));
        assertTrue(mobile.getChildren().isEmpty());
        BillView desktop = Trackers.openResultBill(page, 0);
        assertTrue(desktop.getNotifications().isEmpty());
        assertEquals("botp_convertreport", desktop.getChildren().get(0).getEntityId());
        page.close();
    }

    @Test
    public void hideMainBarHidesTheBillsTitlePanels() {
        // The custom parameter hidemainbar set to "true" hides both title panels. A page opened
        // without it shows titlepanel as usual.
        FormView page = Trackers.resultPageWith(BotpExample.RULE_SRC_TGT, "hidemainbar", "true");
        BillView hidden = Trackers.openResultBill(page, 0);
        assertFalse(hidden.isVisible("titlepanel"));
        assertFalse(hidden.isVisible("titleapanel"));
        page.close();
        page = Trackers.resultPageWith(BotpExample.RULE_SRC_TGT);
        assertTrue(Trackers.openResultBill(page, 0).isVisible("titlepanel"));
        page.close();
    }

    @Test
    public void keepResultKeepsTheBillsAndTheLocksWhenThePageCloses() {
        // With keepresult set, closing the page keeps row 1's cached bill and SRC_001's lock. The
        // @After method then releases the lock.
        FormView page = Trackers.resultPageWith(BotpExample.RULE_SRC_TGT, "keepresult", "true");
        Trackers.openResultBill(page, 0);
        page.close();
        assertNotNull(cachedBill(page, 1));
        assertTrue(Trackers.locked(BotpExample.SRC_001));
    }
}

/*
 * Tests the link-query trackers. Each test first pushes source bills to get target bill ids, then
 * looks up to the sources or down to the targets through Trackers. A single linked bill opens as a
 * view-only bill tab inside the tracker, while several bills, or a request for a list, open a list
 * filtered to their ids. Cross-tenant links add their own list tab, and the tracker closes only
 * when its last tab has closed.
 */
package kd.bos.form.plugin.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import botp.example.BotpExample;
import botp.example.Trackers;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;

public class LookUpTrackerEditTest {

    /**
     * Pushes the given row with the first argument true and returns the first target bill id, cast
     * to Long.
     */
    private static Long pushOne(Object row) {
        return (Long) Trackers.push(true, row).getTargetBillIds().get(0);
    }

    /**
     * Material text of each entry row, in row order. The tests compare this as a printed list.
     */
    private static List<String> materials(DynamicObject bill) {
        List<String> materials = new ArrayList<>();
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
            materials.add(row.getString("material"));
        }
        return materials;
    }

    @Test
    public void lookingUpFromATargetBillOpensItsSourceBillInViewStatusAndClosesWithIt() {
        // A single source bill opens as one tab inside the tracker's tabbills area, in view
        // status, with its own id as the key.
        FormView tracker = Trackers.lookUp(pushOne(BotpExample.SRC_003));
        assertEquals(1, tracker.getChildren().size());
        FormView tab = tracker.getChildren().get(0);
        BillShowParameter parameter = (BillShowParameter) tab.getFormShowParameter();
        assertEquals(BotpExample.SOURCE_BILL, parameter.getFormId());
        assertEquals(BotpExample.SRC_003, parameter.getPkId());
        assertEquals(OperationStatus.VIEW, parameter.getStatus());
        assertEquals("tabbills", parameter.getOpenStyle().getTargetKey());
        assertEquals("SRC-003", tab.getModel().getValue("billno"));
        tab.close();
        // Closing the only tab closes the tracker too.
        assertTrue(tracker.isClosed());
    }

    @Test
    public void lookingDownToSeveralBillsOrAskingForAListOpensAListOfTheirIds() {
        // Pushing twice from the same source gives two targets. Looking down from that source
        // therefore opens a target-bill list whose link ids contain both targets.
        Long first = pushOne(BotpExample.SRC_002);
        Long second = pushOne(BotpExample.SRC_002);
        ListView list = (ListView) Trackers.lookDown(BotpExample.SRC_002).getChildren().get(0);
        assertEquals(BotpExample.TARGET_BILL, ((ListShowParameter) list.getFormShowParameter()).getBillFormId());
        assertTrue(((ListShowParameter) list.getFormShowParameter()).getLinkQueryPkIds().contains(first));
        assertTrue(((ListShowParameter) list.getFormShowParameter()).getLinkQueryPkIds().contains(second));

        // The lookuptracker_use_list parameter forces a list even when there is a single source.
        // The list then holds one row, SRC-002.
        FormView tracker = Trackers.lookUp(first, "lookuptracker_use_list", "true");
        list = (ListView) tracker.getChildren().get(0);
        assertEquals(1, list.getPageData().size());
        assertEquals("SRC-002", list.getPageData().get(0).getString("billno"));
    }

    @Test
    public void searchingEntriesListsOnlyTheLinkedRows() {
        // This push is given an Object array instead of a single id.
        Long target = pushOne(new Object[]{BotpExample.SRC_001, BotpExample.SRC_001 * 10 + 2});
        // With issearchentry the parameter is passed on to the list as Boolean.TRUE, and the list
        // shows only the linked entry rows: one material here.
        ListView list = (ListView) Trackers.lookUp(target, "issearchentry", "true").getChildren().get(0);
        assertEquals(Boolean.TRUE, list.getFormShowParameter().getCustomParam("issearchentry"));
        assertEquals("[螺母]", materials(list.getPageData().get(0)).toString());

        list = (ListView) Trackers.lookUp(target, "lookuptracker_use_list", "true").getChildren().get(0);
        // Without the entry search, the same source bill lists both of its entry rows.
        assertEquals("[螺栓, 螺母]", materials(list.getPageData().get(0)).toString());
    }

    @Test
    public void crossTenantLinksOpenTheirOwnListAndTheTrackerClosesWithTheLastTab() {
        // Cross-tenant link nodes from Trackers.ctLinks add a second tab. That tab is a
        // bos_ctbotp_trackup list keyed by 9001 with its own caption.
        FormView tracker = Trackers.lookUp(pushOne(BotpExample.SRC_003), "ctbotplinknodes", Trackers.ctLinks(9001L));
        assertEquals(2, tracker.getChildren().size());
        ListShowParameter ct = (ListShowParameter) tracker.getChildren().get(1).getFormShowParameter();
        assertEquals("bos_ctbotp_trackup", ct.getBillFormId());
        assertEquals("B租户源单(跨租户)", ct.getCaption());
        assertEquals("[9001]", ct.getLinkQueryPkIds().toString());
        tracker.getChildren().get(1).close();
        // Closing the cross-tenant tab leaves the tracker open while the bill tab remains; closing
        // that last tab closes it.
        assertFalse(tracker.isClosed());
        tracker.getChildren().get(0).close();
        assertTrue(tracker.isClosed());
    }
}

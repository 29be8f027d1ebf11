/*
 * Tests the layout-config dialogs for push/draw and for link query. Each entry row holds an
 * option, a bill and PC or mobile layouts, picked through F7 lists, and every dialog opens with
 * one row already there. OK checks the required cells row by row, naming the first one missing.
 * When all are filled it closes the dialog and returns a JSON map whose showContent holds the bill
 * names and whose configData is a JSON list of LayoutConfigItem. Reopening the dialog with that
 * configData rebuilds the rows, and a layout id that no longer exists is dropped.
 */
package kd.bos.form.plugin.botp.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import botp.example.BotpExample;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;

public class LayoutConfigEditTest {

    /**
     * Latest notification of the view. An empty list throws, because the index would be -1.
     */
    private static String last(FormView view) {
        List<String> notifications = view.getNotifications();
        return notifications.get(notifications.size() - 1);
    }

    /**
     * Opens the F7 list of a basedata field on the given row. It gives null when the dialog
     * refuses to open it, and the reason is then notified.
     */
    private static ListView f7(FormView view, String key, int row) {
        return ((BasedataEdit) view.getControl(key)).openF7(row);
    }

    @Test
    public void pushDrawConfigReturnsTheConfiguredRows() {
        FormView view = BotpExample.openLayoutConfig(BotpExample.FORM_PUSHDRAW_LAYOUT);
        // The dialog already holds one row, so the new row has index 1. Messages count rows from
        // one and call it row 2.
        int row = view.getModel().createNewEntryRow("entryentity");
        view.getModel().setValue("option", "push", row);
        ListView bills = f7(view, "bill", row);
        // Only one bill is left to choose for a push.
        assertEquals(1, bills.getPageData().size());
        bills.select(BotpExample.TARGET_BILL);
        ListView pcLayouts = f7(view, "pclayout", row);
        // The target bill offers two PC layouts. Picking the id L_TGT_EXT stores the layout number
        // demo_tgtbill_ext.
        assertEquals(2, pcLayouts.getPageData().size());
        pcLayouts.select("L_TGT_EXT");
        view.getControl("btnok").click();

        assertTrue(view.isClosed());
        Map<?, ?> returned = SerializationUtils.fromJsonString((String) view.getReturnData(), Map.class);
        // showContent joins the bill names of both rows with "；". Row 0 is the preset row and row
        // 1 the new one.
        assertEquals("示例订单；示例目标单", returned.get("showContent"));
        List<LayoutConfigItem> items = SerializationUtils.fromJsonStringToList((String) returned.get("configData"), LayoutConfigItem.class);
        // Item 1 is the row added here.
        assertEquals(BotpExample.TARGET_BILL, items.get(1).getToFormId());
        assertEquals("demo_tgtbill_ext", items.get(1).getPcLayoutNumbers()[0]);
    }

    @Test
    public void linkQueryConfigAsksForTheQueryBill() {
        FormView view = BotpExample.openLayoutConfig(BotpExample.FORM_LINKQUERY_LAYOUT);
        int row = view.getModel().createNewEntryRow("entryentity");
        view.getModel().setValue("option", "push", row);
        // For link query a layout cannot be picked before the query bill. The F7 gives null, and
        // row 2 is reported as lacking the query bill.
        assertNull(f7(view, "pclayout", row));
        assertEquals("第2行，“查询单据”未录入。", last(view));
        f7(view, "bill", row).select(BotpExample.TARGET_BILL);
        f7(view, "mobilelayout", row).select("L_TGT_MOB");
        view.getControl("btnok").click();
        assertTrue(view.isClosed());
    }

    @Test
    public void changingTheOptionClearsTheBillAndItsLayouts() {
        FormView view = BotpExample.openLayoutConfig(BotpExample.FORM_PUSHDRAW_LAYOUT);
        // Changing the option on the preset row 0 clears its bill and empties its PC layouts,
        // because both depend on the option.
        view.getModel().setValue("option", "draw", 0);
        assertNull(view.getModel().getValue("bill", 0));
        assertTrue(((List<?>) view.getModel().getValue("pclayout", 0)).isEmpty());
    }

    @Test
    public void billListLeavesOutConfiguredBillsAndSaysWhenNoneIsLeft() {
        FormView view = BotpExample.openLayoutConfig(BotpExample.FORM_PUSHDRAW_LAYOUT);
        int row = view.getModel().createNewEntryRow("entryentity");
        view.getModel().setValue("option", "draw", row);
        // For draw, every bill already configured or lacking a conversion route is left out. None
        // is left, so the F7 gives null and says so.
        assertNull(f7(view, "bill", row));
        assertEquals("未找到转换路线，或已存在相同的配置项。", last(view));
    }

    @Test
    public void okChecksEachRequiredCellByRow() {
        FormView view = BotpExample.openLayoutConfig(BotpExample.FORM_PUSHDRAW_LAYOUT);
        int row = view.getModel().createNewEntryRow("entryentity");
        // OK checks one cell at a time, in order: option, then bill, then at least one of the PC
        // or mobile layouts.
        view.getControl("btnok").click();
        assertEquals("第2行，“操作”未录入。", last(view));
        view.getModel().setValue("option", "push", row);
        view.getControl("btnok").click();
        assertEquals("第2行，“源单/目标单”未录入。", last(view));
        f7(view, "bill", row).select(BotpExample.TARGET_BILL);
        view.getControl("btnok").click();
        assertEquals("第2行，“PC端布局”或“移动端布局”未录入。", last(view));
        // Nothing is returned while a check fails.
        assertNull(view.getReturnData());
        // A mobile layout alone fills the last requirement, so OK closes the dialog.
        f7(view, "mobilelayout", row).select("L_TGT");
        view.getControl("btnok").click();
        assertTrue(view.isClosed());
    }

    @Test
    public void reopeningKeepsEachMobileLayoutsOwnNumberWhenOneIsGone() {
        // Sample data is set up again here, since this test opens the dialog without the
        // openLayoutConfig helper.
        BotpExample.setUpSampleData();
        // The last three arrays are matched by position: mobile layout ids, their saved numbers
        // and their saved names. L_GONE is an id with no layout in the data.
        LayoutConfigItem configured = new LayoutConfigItem(BotpExample.SOURCE_BILL, "push", BotpExample.TARGET_BILL, null, null, null,
                new String[]{"L_GONE", "L_TGT_MOB"}, new String[]{"demo_tgtbill_gone", "demo_tgtbill_mobx"}, new String[]{"已删布局", "目标单移动布局"});
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(BotpExample.FORM_PUSHDRAW_LAYOUT);
        parameter.setCustomParam("formId", BotpExample.SOURCE_BILL);
        parameter.setCustomParam("configData", SerializationUtils.toJsonString(Arrays.asList(configured)));
        FormView view = FormView.open(parameter);
        // Only L_TGT_MOB survives reopening. It shows the number and name saved in configData,
        // demo_tgtbill_mobx and its saved name, and not those of the layout record.
        List<?> mobileLayouts = (List<?>) view.getModel().getValue("mobilelayout", 0);
        DynamicObject layout = ((DynamicObject) mobileLayouts.get(0)).getDynamicObject("fbasedataid");
        assertEquals(1, mobileLayouts.size());
        assertEquals("demo_tgtbill_mobx", layout.getString("number"));
        assertEquals("目标单移动布局", layout.getString("name"));
    }

    @Test
    public void reopeningAndConfirmingKeepsTheSavedMobileNumberOfABillLayout() {
        FormView view = BotpExample.openLayoutConfig(BotpExample.FORM_PUSHDRAW_LAYOUT);
        int row = view.getModel().createNewEntryRow("entryentity");
        view.getModel().setValue("option", "push", row);
        f7(view, "bill", row).select(BotpExample.TARGET_BILL);
        // L_TGT is a bill layout used as a mobile layout. Its saved mobile number becomes
        // demo_tgtbill_mob, in the same way resetMobileLayout renames it.
        f7(view, "mobilelayout", row).select("L_TGT");
        view.getControl("btnok").click();
        String configData = (String) SerializationUtils.fromJsonString((String) view.getReturnData(), Map.class).get("configData");

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(BotpExample.FORM_PUSHDRAW_LAYOUT);
        parameter.setCustomParam("formId", BotpExample.SOURCE_BILL);
        parameter.setCustomParam("configData", configData);
        FormView reopened = FormView.open(parameter);
        // Confirming the reopened dialog without changes must keep that saved number instead of
        // reverting to the bill layout's own number.
        reopened.getControl("btnok").click();
        String saved = (String) SerializationUtils.fromJsonString((String) reopened.getReturnData(), Map.class).get("configData");
        List<LayoutConfigItem> items = SerializationUtils.fromJsonStringToList(saved, LayoutConfigItem.class);
        assertEquals("demo_tgtbill_mob", items.get(1).getMobileLayoutNumbers()[0]);
    }
}

/*
 * Tests the link-set editor opened by DesignerEditors.openLinkSet, whose flag chooses the ordinary
 * editor or an extension under the special lock. It checks the tracker, snapshot and plug-in
 * settings loaded, adding a link row under the bill head and the data returned on OK, relinking a
 * row when its parent entity changes, and which fields and buttons the lock disables. Child forms
 * such as the field picker are read as the newest child of the view.
 */
package kd.bos.designer.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import botp.example.DesignerEditors;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.FormView;

public class LinkSetEditTest {

    /**
     * Throws IndexOutOfBoundsException if the view has opened no child form.
     */
    private static FormView lastChild(FormView view) {
        return view.getChildren().get(view.getChildren().size() - 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void linkSetComesBackWithTheNewHeadLink() {
        FormView view = DesignerEditors.openLinkSet(false);
        assertEquals("t_demo_tgtbill_tc", view.getModel().getValue("trackertable"));
        assertEquals("t_demo_tgtbill_wb", view.getModel().getValue("wbsnaptable"));
        assertEquals("demo.DemoConvRulePlugin", view.getModel().getValue("convruleplugin"));
        int row = view.getModel().createNewEntryRow("entryentity_lk");
        ((EntryGrid) view.getControl("entryentity_lk")).clickRow(row);
        // A new row's parent list offers an empty item, the bill head and the sub-entry.
        assertEquals(Arrays.asList("", "billhead 单据头", "E_subentry 子明细"), DesignerEditors.visibleItems(view, "parententityid"));
        view.getModel().setValue("parententityid", "billhead", row);
        view.getControl("ctrlfielddesc").click();
        FormView picker = lastChild(view);
        assertEquals("botp_selectfield", picker.getFormShowParameter().getFormId());
        String tree = picker.getFormShowParameter().getCustomParam("treenodes");
        // The picker tree for the bill head offers F_amount but not F_count.
        assertTrue(tree.contains("F_amount") && !tree.contains("F_count"));
        picker.returnDataToParent("F_amount");
        picker.close();
        view.getControl("btnok").click();

        assertTrue(view.isClosed());
        Map<String, Object> returned = (Map<String, Object>) view.getReturnData();
        // The alias joins the link entity keys of the rows with ";"; item 1 is the new head row
        // with its own table and the chosen control field.
        assertEquals("entryentity_lk;billhead_lk", returned.get("alias"));
        List<Map<String, Object>> items = (List<Map<String, Object>>) ((Map<String, Object>) returned.get("value")).get("Items");
        assertEquals("t_demo_tgtbill_lk", items.get(1).get("TableName"));
        assertEquals("F_amount", items.get(1).get("CtrlFldIds"));
        List<Map<String, Object>> convRulePlugins = (List<Map<String, Object>>) ((Map<String, Object>) returned.get("value")).get("ConvRulePlugIns");
        assertEquals("demo.DemoConvRulePlugin", convRulePlugins.get(0).get("ClassName"));
    }

    @Test
    public void changingTheParentEntityRelinksTheRowAndClearsItsControlFields() {
        FormView view = DesignerEditors.openLinkSet(false);
        assertEquals("数量", view.getModel().getValue("ctrlfielddesc", 0));
        // Row 0 starts with a control field; switching its parent to the sub-entry recomputes its
        // link entity key and table name and clears the control field and its description.
        view.getModel().setValue("parententityid", "E_subentry", 0);
        assertEquals("subentryentity_lk", view.getModel().getValue("linkentitykey", 0));
        assertEquals("t_demo_tgtbill_se_lk", view.getModel().getValue("tablename", 0));
        assertEquals("", view.getModel().getValue("ctrlfield", 0));
        assertEquals("", view.getModel().getValue("ctrlfielddesc", 0));
    }

    @Test
    public void anExtensionUnderTheSpecialLockKeepsTheOriginalRows() {
        FormView original = DesignerEditors.openLinkSet(false);
        assertTrue(original.isEnable("parententityid", 0) && original.isEnable("trackertable", -1));

        // Under the lock, the tracker table, parent entity and table name are disabled and an
        // original row cannot be deleted; the field picker is told which control field stays
        // locked, while a newly added row can be deleted.
        FormView view = DesignerEditors.openLinkSet(true);
        assertFalse(view.isEnable("trackertable", -1));
        assertFalse(view.isEnable("parententityid", 0));
        assertFalse(view.isEnable("tablename", 0));
        EntryGrid grid = view.getControl("entryentity_lk");
        grid.clickRow(0);
        assertFalse(view.isEnable("btndel", -1));
        view.getControl("ctrlfielddesc").click();
        assertEquals("[\"F_qty\"]", lastChild(view).getFormShowParameter().getCustomParam("lockCtrlFields"));
        grid.clickRow(view.getModel().createNewEntryRow("entryentity_lk"));
        assertTrue(view.isEnable("btndel", -1));
    }
}

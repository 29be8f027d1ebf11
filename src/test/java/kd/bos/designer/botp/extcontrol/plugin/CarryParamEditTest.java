/*
 * Drives the control-settings form opened from the rule designer for a source and target bill
 * pair. It covers save and reopen, the tip for a blank target, the tab-to-model mapping,
 * must-input flags read back from JSON stored by CarryParamDataHelper, and the locked link rows.
 * Each tab's grid is the entry entity entryentity_<tab>, and its columns are named
 * <tab>_field_<column>; column relies on that pattern to read one column as strings. Tests that
 * save use their own source ids (src_saved, src_json), so their stored settings stay apart.
 */
package kd.bos.designer.botp.extcontrol.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import botp.example.BotpExample;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.extcontrol.helper.CarryParamDataHelper;
import kd.bos.designer.botp.extcontrol.model.ViewExtControlModel;
import kd.bos.designer.botp.extcontrol.model.convert.AttachmentMappingModel;
import kd.bos.designer.botp.extcontrol.model.factory.ExtControlModelFactory;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.FormView;

public class CarryParamEditTest {
    private final FormView designer = BotpExample.openRuleDesigner();

    /**
     * Returns the newest notification, and throws IndexOutOfBoundsException when the view has
     * none.
     */
    private static String last(FormView view) {
        return view.getNotifications().get(view.getNotifications().size() - 1);
    }

    /**
     * String.valueOf turns a null cell into the text null, so a blank cell would not compare equal
     * to false.
     */
    private static List<String> column(FormView view, String tab, String column) {
        List<String> values = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity("entryentity_" + tab)) {
            values.add(String.valueOf(row.get(tab + "_field_" + column)));
        }
        return values;
    }

    @Test
    public void settingsAreSavedAndShownOnReopen() {
        FormView settings = BotpExample.openControlSettings(designer, "src_saved", BotpExample.TARGET_BILL);
        // Row 2 of the field map is org, going by the field order asserted below, so after
        // reopening only the third must value reads true.
        settings.getModel().setValue("fieldmap_field_must", true, 2);
        settings.getModel().setValue("btn_carry_create_rule", true);
        settings.getControl("btnok").click();

        assertTrue(settings.isClosed());
        // The saved notice is raised on the designer, not on the settings form that has just
        // closed.
        assertEquals("出厂管控设置保存成功。", last(designer));
        FormView reopened = BotpExample.openControlSettings(designer, "src_saved", BotpExample.TARGET_BILL);
        assertEquals(Arrays.asList("false", "false", "true", "false", "false", "false", "false", "false", "false"), column(reopened, "fieldmap", "must"));
        assertEquals(Boolean.TRUE, reopened.getModel().getValue("btn_carry_create_rule"));
        // btn_create_rule stays false because only btn_carry_create_rule was set; the two flags
        // are stored separately.
        assertEquals(Boolean.FALSE, reopened.getModel().getValue("btn_create_rule"));
    }

    @Test
    public void blankTargetBillGivesItsTip() {
        FormView settings = BotpExample.openControlSettings(designer, BotpExample.SOURCE_BILL, "");
        // With no target bill the form loads nothing: it shows the tip that source and target
        // could not be obtained, and the base grid stays empty.
        assertEquals("未获取到源单与目标单，无法加载配置信息。", last(settings));
        assertEquals(0, settings.getModel().getEntryRowCount("entryentity_base"));
    }

    @Test
    public void eachTabIsBackedByItsModel() {
        List<String> tabKeys = new ArrayList<>();
        // The factory's list order fixes the tab order: ten models, each naming the parent tab it
        // fills. The keys do not share one prefix (tabpage_billtype, tabpageap), so they are
        // compared literally.
        for (ViewExtControlModel model : ExtControlModelFactory.getViewMustInputModelListener()) {
            tabKeys.add(model.getTabKeyInParentView());
        }
        assertEquals(Arrays.asList("tbpage_base", "tbpage_link", "tbpage_fieldmap", "tabpage_billtype", "tabpageap",
                "tbpage_groupby", "tbpage_filter", "tbpage_updatedata", "tbpage_plugin", "tbpage_option"), tabKeys);

        FormView settings = BotpExample.openControlSettings(designer, BotpExample.SOURCE_BILL, BotpExample.TARGET_BILL);
        // the target bill's convertible fields in form order: no hidden field, no field that is not a conversion target
        assertEquals(Arrays.asList("billno", "srcbillno", "org", "customer", "billstatus", "material", "qty", "entrysrcno", "linetype"), column(settings, "fieldmap", "number"));
        // Entry fields are captioned with their entry's caption as a prefix, so material at index
        // 5 shows as 物料明细.物料.
        assertEquals("物料明细.物料", column(settings, "fieldmap", "name").get(5));
        assertEquals(Arrays.asList("g_billcombo", "g_entrycombo", "g_subentrycombo"), column(settings, "group", "number"));
        // The base tab holds eight rows and the option tab five, which matches the five option
        // must values read in the saved-JSON test.
        assertEquals(8, settings.getModel().getEntryRowCount("entryentity_base"));
        assertEquals(5, settings.getModel().getEntryRowCount("entryentity_option"));
        // the target bill's attachment panels, top level first, as the designer's parameters name the target bill
        List<String> panels = new ArrayList<>();
        // The target bill is taken from the designer's show parameter, and one param comes back
        // per attachment panel, joined here as key then caption.
        for (ExtControlParam.Param param : new AttachmentMappingModel().buildParamExtclose4MultiSelectRow(designer.getFormShowParameter()).getParams()) {
            panels.add(param.getKey() + " " + param.getDesc());
        }
        assertEquals(Arrays.asList("attachmentpanel 附件", "attachmentpanel_entry 明细附件"), panels);
    }

    @Test
    public void mustInputIsReadBackFromTheSavedJson() {
        // The elements are stored directly through CarryParamDataHelper.updateData rather than
        // through the form, so opening the form shows what it reads from the saved JSON; the true
        // flag comes back as btn_create_rule set.
        ExtControlElement options = ExtControlElement.createNewInstanceByMultiSelect(ExtControlModelEnum.ADVANCED_OPTION.getType());
        options.getExtControlParam().addParam(new ExtControlParam.Param("pushonetime", true));
        ExtControlElement fields = ExtControlElement.createNewInstanceByMultiSelect(ExtControlModelEnum.FIELD_MAPING.getType());
        fields.getExtControlParam().addParam(new ExtControlParam.Param("qty", true));
        new CarryParamDataHelper().updateData("src_json", BotpExample.TARGET_BILL, true, false,
                SerializationUtils.toJsonString(Arrays.asList(options, fields)));

        FormView settings = BotpExample.openControlSettings(designer, "src_json", BotpExample.TARGET_BILL);
        // pushonetime is the second option row and qty the seventh field-map row, so only those
        // must cells read true.
        assertEquals(Arrays.asList("false", "true", "false", "false", "false"), column(settings, "option", "must"));
        assertEquals(Arrays.asList("false", "false", "false", "false", "false", "false", "true", "false", "false"), column(settings, "fieldmap", "must"));
        assertEquals(Boolean.TRUE, settings.getModel().getValue("btn_create_rule"));

        settings.getControl("btnok").click();
        DynamicObject saved = new CarryParamDataHelper().loadData("src_json", BotpExample.TARGET_BILL);
        List<ExtControlElement> elements = SerializationUtils.fromJsonStringToList(
                new CarryParamDataHelper().getMustInputJson(saved), ExtControlElement.class);
        // Saving again writes ten elements, one per tab model listed above. The options element
        // equals the one stored at the start, since that tab was not edited.
        assertEquals(10, elements.size());
        assertTrue(elements.contains(options));
    }

    @Test
    public void lockedEntryKeyRowsStayMustInput() {
        FormView settings = BotpExample.openControlSettings(designer, BotpExample.SOURCE_BILL, BotpExample.TARGET_BILL);
        // rowOf finds each entry-key row by its link_field_number value instead of a fixed index.
        int source = BotpExample.rowOf(settings, "entryentity_link", "link_field_number", "fsourceentrykey");
        int target = BotpExample.rowOf(settings, "entryentity_link", "link_field_number", "ftargetentrykey");
        assertFalse(settings.isEnable("link_field_must", source));
        assertFalse(settings.isEnable("link_field_must", target));
        // Row 1 is neither entry key, so its must cell stays editable.
        assertTrue(settings.isEnable("link_field_must", 1));

        EntryGrid grid = settings.getControl("entryentity_link");
        // Checking all sets every must cell. Unchecking all clears only the enabled ones, so the
        // two entry-key rows (0 and 2 here) stay true.
        grid.checkColAll("link_field_must", true);
        assertEquals(Arrays.asList("true", "true", "true", "true", "true"), column(settings, "link", "must"));
        grid.checkColAll("link_field_must", false);
        assertEquals(Arrays.asList("true", "false", "true", "false", "false"), column(settings, "link", "must"));
        // Each checkColAll is expected to send one client call, two in all.
        assertEquals(2, settings.getClientCalls().size());
    }
}

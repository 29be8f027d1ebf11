package kd.bos.designer.property.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import botp.example.BotpExample;
import botp.example.DesignerEditors;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.entity.operation.DrawParameter;
import kd.bos.mvc.FormView;

public class DrawOpEditPluginTest {

    private static String clickOk(FormView view) {
        view.getControl("btnok").click();
        List<String> notifications = view.getNotifications();
        return notifications.isEmpty() ? null : notifications.get(notifications.size() - 1);
    }

    @Test
    public void drawParameterComesBackWithTheValuesSet() {
        FormView view = DesignerEditors.openDrawParameter("{\"clearEntrys\":\"entryentity\"}");
        assertEquals(Arrays.asList("", "demo_srcbill 示例源单"), DesignerEditors.visibleItems(view, "sourcebill"));
        assertEquals(Arrays.asList("", "entryentity 明细"), DesignerEditors.visibleItems(view, "clearentrys"));
        view.getModel().setValue("sourcebill", BotpExample.SOURCE_BILL);
        assertEquals(Arrays.asList("rule_src_tgt 源单到目标单"), DesignerEditors.visibleItems(view, "rule"));
        view.getModel().setValue("rule", "rule_src_tgt");
        view.getModel().setValue("hidedrawform", true);
        assertEquals(null, clickOk(view));

        DrawParameter returned = SerializationUtils.fromJsonString((String) view.getReturnData(), DrawParameter.class);
        assertTrue(returned.isHideDrawForm());
        assertEquals("rule_src_tgt", returned.getRuleId());
        assertEquals("entryentity", returned.getClearEntrys());
    }

    @Test
    public void skippingTheDrawFormAsksForWhatIsMissing() {
        FormView view = DesignerEditors.openDrawParameter("{\"hideDrawForm\":true}");
        assertEquals("您勾选了“跳过选单界面”选项，请设置源单、转换规则。", clickOk(view));
        view.getModel().setValue("rule", "rule_src_tgt");
        assertEquals("您勾选了“跳过选单界面”选项，请设置源单。", clickOk(view));
        view.getModel().setValue("rule", "");
        view.getModel().setValue("sourcebill", BotpExample.SOURCE_BILL);
        assertEquals("您勾选了“跳过选单界面”选项，请设置转换规则。", clickOk(view));
        assertFalse(view.isClosed());
    }

    @Test
    public void duplicateEntryRemoveShowsOnlyWithDuplicateRemove() {
        FormView view = DesignerEditors.openDrawParameter("{\"duplicateRemove\":true,\"duplicateEntryRemove\":true}");
        assertTrue(view.isVisible("duplicateentryremove"));
        view.getModel().setValue("duplicateremove", false);
        assertFalse(view.isVisible("duplicateentryremove"));
        assertEquals(Boolean.FALSE, view.getModel().getValue("duplicateentryremove"));
    }
}

package kd.bos.designer.property.opbizrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import botp.example.BotpExample;
import botp.example.DesignerEditors;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.mvc.FormView;

public class AutoPushOpBizPluginTest {

    @Test
    public void autoPushParameterStartsFromTheOriginalAndComesBackAsJson() {
        FormView view = DesignerEditors.openAutoPush("{\"targetBill\":\"demo_ordbill\",\"batchPush\":true}");
        assertEquals("@all", view.getModel().getValue("rule"));
        assertEquals("default", view.getModel().getValue("afteroperation"));
        assertEquals(Arrays.asList("@all 自动匹配规则", "rule_src_ord 源单到订单"), DesignerEditors.visibleItems(view, "rule"));
        view.getModel().setValue("targetbill", BotpExample.TARGET_BILL);
        assertEquals(Arrays.asList("@all 自动匹配规则", "rule_src_tgt 源单到目标单"), DesignerEditors.visibleItems(view, "rule"));
        view.getControl("btnok").click();

        assertTrue(view.isClosed());
        Map<?, ?> returned = SerializationUtils.fromJsonString((String) view.getReturnData(), Map.class);
        assertEquals(BotpExample.TARGET_BILL, returned.get("targetBill"));
        assertEquals("@all", returned.get("ruleId"));
        assertEquals(Boolean.TRUE, returned.get("batchPush"));
    }

    @Test
    public void auditIsOfferedOnlyWhenTheCustomParameterAsks() {
        assertFalse(DesignerEditors.visibleItems(DesignerEditors.openAutoPush(null), "afteroperation").contains("audit 审核"));
        System.setProperty(DesignerEditors.NOHIDE_AUDIT, "true");
        try {
            assertTrue(DesignerEditors.visibleItems(DesignerEditors.openAutoPush(null), "afteroperation").contains("audit 审核"));
        } finally {
            System.clearProperty(DesignerEditors.NOHIDE_AUDIT);
        }
    }

    @Test
    public void okWithoutATargetBillAsksForIt() {
        FormView view = DesignerEditors.openAutoPush(null);
        view.getControl("btnok").click();
        assertFalse(view.isClosed());
        assertEquals("请设置下推目标单。", view.getNotifications().get(0));
    }
}

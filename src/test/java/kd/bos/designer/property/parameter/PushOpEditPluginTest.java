/*
 * Tests the push parameter editor, including its cross-tenant part. The tenant, account and target
 * bill combos depend on each other, and the cross-tenant rule list depends on the sync type. The
 * class setup loads the sample data and saves a second partner tenant for the current tenant,
 * account and source bill, and the tests read that shared tenant data. OK returns a serialized
 * PushParameter, or shows a message and stays open when a skip-form option is set without its
 * target bill.
 */
package kd.bos.designer.property.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import botp.example.BotpExample;
import botp.example.DesignerEditors;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.CtDataCenter;
import kd.bos.entity.ctbotp.CtTenantData;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.entity.operation.PushParameter;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;

public class PushOpEditPluginTest {

    /** a second partner tenant, with a data center that takes no bills yet */
    @BeforeClass
    public static void otherTenant() {
        BotpExample.setUpSampleData();
        CtDataCenter dataCenter = new CtDataCenter();
        dataCenter.setDataCenterNumber("other_dc");
        CtTenantData tenant = new CtTenantData();
        tenant.setTenantNumber("other_tenant");
        // The data-center map is keyed by the center's number, so the number is set before the
        // put.
        tenant.getDataCenter().put(dataCenter.getDataCenterNumber(), dataCenter);
        CtConvertMetaServiceHelper.saveTenantData(RequestContext.get().getTenantId(), RequestContext.get().getAccountId(),
                BotpExample.SOURCE_BILL, tenant);
    }

    @Test
    public void pushParameterComesBackWithTheTargetAndTheCrossTenantChoice() {
        FormView view = DesignerEditors.openPushParameter("{\"targetBill\":\"demo_tgtbill\"}");
        assertEquals(Arrays.asList("@all 自动匹配规则", "rule_src_tgt 源单到目标单", "rule_src_tgt_audited 已审核源单到目标单"), DesignerEditors.visibleItems(view, "rule"));
        // The control-field combo lists the target bill's org fields, business org and settlement
        // org.
        assertEquals(Arrays.asList("org 业务组织", "settleorg 结算组织"), DesignerEditors.visibleItems(view, "controlfield"));
        view.getModel().setValue("ttenantcode", "partner_tenant");
        view.getModel().setValue("taccountid", "partner_dc");
        view.getModel().setValue("cttargetbill", "partner_recbill");
        // Before synctype is changed, the list holds only the forward rule; switching to reverse
        // swaps it for the reverse rule.
        assertEquals(Arrays.asList("ct_rule_fwd 收货单正向同步"), DesignerEditors.visibleItems(view, "ctrule"));
        view.getModel().setValue("synctype", "reverse");
        assertEquals(Arrays.asList("ct_rule_rev 收货单反向同步"), DesignerEditors.visibleItems(view, "ctrule"));
        view.getModel().setValue("ctrule", "ct_rule_rev");
        view.getControl("btnok").click();

        assertTrue(view.isClosed());
        PushParameter returned = SerializationUtils.fromJsonString((String) view.getReturnData(), PushParameter.class);
        // The target bill comes from the opening JSON, and the target account id from taccountid.
        assertEquals(BotpExample.TARGET_BILL, returned.getTargetBill());
        assertEquals("partner_dc", returned.getTargetAccountId());
        assertEquals("ct_rule_rev", returned.getCtRuleId());
    }

    @Test
    public void skippingAPushFormNeedsItsTargetBill() {
        FormView view = DesignerEditors.openPushParameter("{\"hidePushForm\":true,\"ctHidePushForm\":true}");
        // The checks report one at a time: the first OK names the missing target bill for
        // hidePushForm, and once targetbill is set the second names the one for ctHidePushForm.
        view.getControl("btnok").click();
        assertEquals("您勾选了“跳过下推界面”选项，必须设置好下推目标单据。", view.getNotifications().get(0));
        view.getModel().setValue("targetbill", BotpExample.TARGET_BILL);
        view.getControl("btnok").click();
        assertEquals("您勾选了“跳过数据协同选择参数界面，必须设置好下推目标单据。", view.getNotifications().get(1));
        assertFalse(view.isClosed());
    }

    @Test
    public void aTenantMissingFromTheTenantDataIsRefused() {
        FormView view = DesignerEditors.openPushParameter(null);
        // A tenant code absent from the saved tenant data is rejected with KDBizException as soon
        // as the value is set, not at OK.
        assertThrows(KDBizException.class, () -> view.getModel().setValue("ttenantcode", "unknown_tenant"));
    }

    @Test
    public void switchingTheTenantDropsTheBillOfTheFormerAccount() {
        FormView view = DesignerEditors.openPushParameter(null);
        view.getModel().setValue("ttenantcode", "partner_tenant");
        view.getModel().setValue("taccountid", "partner_dc");
        view.getModel().setValue("cttargetbill", "partner_recbill");
        // Switching to other_tenant rebuilds taccountid from that tenant's data centers and clears
        // cttargetbill to an empty string, since other_dc takes no bills.
        view.getModel().setValue("ttenantcode", "other_tenant");
        assertEquals(Arrays.asList("other_dc"), DesignerEditors.visibleItems(view, "taccountid"));
        assertEquals(Collections.emptyList(), DesignerEditors.visibleItems(view, "cttargetbill"));
        assertEquals("", view.getModel().getValue("cttargetbill"));
    }
}

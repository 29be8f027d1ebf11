/*
 * Lets a convert-operation form tell target bills of another tenant apart from same-numbered bills
 * of the current tenant. A bill counts as third-party when its tenant id is not blank; its combo
 * item value becomes "entityNumber#tenantId", and the static helpers split or match that value.
 * The instance methods, bound to a ConvertOpFormEditAbstract plugin, use the plugin's operation
 * parameter to point push and org-lookup arguments at that tenant. Values without "#" pass through
 * unchanged, so current-tenant bills keep their plain entity number.
 */
package kd.bos.form.plugin.botp;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsArgs;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.form.field.ComboItem;

/**
 * 第三方（其他租户）的目标单：
 * 下拉项的值为"单据标识#租户"，以便与本租户的同一单据区分；标题后附第三方标记；
 * 下推、取可选组织时带上第三方租户及该单据自己的规则。
 * 本租户的单据不受影响。
 */
public class ConvertOpFormEditForThird {

    private static final String THIRD_SEPARATOR = "#";

    private static final String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin";

    private final ConvertOpFormEditAbstract plugin;

    public ConvertOpFormEditForThird(ConvertOpFormEditAbstract plugin) {
        this.plugin = plugin;
    }

    /**
     * 下拉项的值是否为第三方单据
     */
    public static boolean isThirdConvertBill(String billItemValue) {
        // A '#' anywhere in the value marks it as third-party; null or blank gives false.
        return StringUtils.isNotBlank(billItemValue) && billItemValue.contains(THIRD_SEPARATOR);
    }

    /**
     * 下拉项的值对应的单据标识
     */
    public static String getRealTargetEntityNumber(String billItemValue) {
        if (!isThirdConvertBill(billItemValue)) {
            return billItemValue;
        }
        // Cuts at the first '#': "bill_a#t1" gives "bill_a".
        return billItemValue.substring(0, billItemValue.indexOf(THIRD_SEPARATOR));
    }

    public static void setComboItemValue(ConvertBill bill, ComboItem billItem) {
        if (isThird(bill)) {
            // Only third-party bills get the composite value; other items keep whatever value the
            // caller already set.
            billItem.setValue(bill.getEntityNumber() + THIRD_SEPARATOR + bill.getTenantId());
        }
    }

    /**
     * 标题后缀：第三方单据附"(第三方)"，同一单据有多张时附租户
     */
    public static String getThirdCaption(List<ConvertBill> bills, ConvertBill bill) {
        if (!isThird(bill)) {
            return "";
        }
        // Counts every bill in the list with this entity number, the bill itself included, so a
        // count above 1 means another bill shares the number.
        int sameEntityCount = 0;
        for (ConvertBill b : bills) {
            if (StringUtils.equals(b.getEntityNumber(), bill.getEntityNumber())) {
                sameEntityCount++;
            }
        }
        String third = ResManager.loadKDString("第三方", "ConvertOpFormEditForThird_0", BOS_BOTP_FORMPLUGIN, new Object[0]);
        // With two bills numbered "bill_a", one local and one from tenant t1, the t1 bill gets "
        // (<label>: t1)"; if it were the only "bill_a" it would get " (<label>)", where the label
        // is the localized resource.
        return sameEntityCount > 1 ? " (" + third + ": " + bill.getTenantId() + ")" : " (" + third + ")";
    }

    /**
     * 下拉项的值是否为该第三方单据
     */
    public static boolean isCurrConvertBill(String billItemValue, ConvertBill bill) {
        return isThird(bill) && StringUtils.equals(billItemValue, bill.getEntityNumber() + THIRD_SEPARATOR + bill.getTenantId());
    }

    /**
     * 第三方单据：下推到其租户，可选规则为该单据自己的规则（按单据标识匹配到的可能是本租户的同一单据）
     */
    public void overWriteArgsByThirdPushArgs(PushArgs args, String targetEntityNumber, String ruleId, String defOrgId) {
        // Nothing changes for null args or for a plain current-tenant value.
        if (args == null || !isThirdConvertBill(targetEntityNumber)) {
            return;
        }
        for (ConvertBill bill : plugin.opParameter.getBills()) {
            if (isCurrConvertBill(targetEntityNumber, bill)) {
                args.setTargetTenantId(bill.getTenantId());
                // The rule ids chosen by entity number may belong to the local bill with the same
                // number, so they are replaced by this bill's own rules.
                args.getRuleIds().clear();
                for (ConvertOpRule rule : bill.getRules()) {
                    args.getRuleIds().add(rule.getRuleId());
                }
                // The first matching bill wins.
                break;
            }
        }
    }

    public void setThirdPushOrgsArgs(GetTargetOptionalOrgsArgs args, ConvertBill bill) {
        if (isThird(bill)) {
            args.setTargetTenantId(bill.getTenantId());
        }
    }

    private static boolean isThird(ConvertBill bill) {
        return StringUtils.isNotBlank(bill.getTenantId());
    }
}

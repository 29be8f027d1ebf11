/*
 * Edits the parameters of an automatic push operation rule: the target bill, the conversion rule,
 * the follow-up operation, and optional permission and batch flags. When new data is created,
 * stored parameter values are copied into the form fields, with a default for each field. After
 * binding, the operation, target-bill and rule combos are filled. Changing the target bill resets
 * the rule to automatic matching and reloads the rule list. checkParameter requires a target bill,
 * and getParameter packs the fields into a PushAndSaveParameter serialized as JSON.
 */
package kd.bos.designer.property.opbizrule;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.botp.ConvertPath;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.metadata.entity.operation.AbstractOpBizRuleParameterEdit;
import kd.bos.metadata.entity.operation.PushAndSaveParameter;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.botp.CustomParamsUtil;

public class AutoPushOpBizPlugin extends AbstractOpBizRuleParameterEdit {
    private static final String KEY_F_BILL = "targetbill";
    private static final String KEY_F_RULE = "rule";
    private static final String KEY_F_OPERATION = "afteroperation";
    private static final String KEY_CHECK_NEW_RIGHT = "checknewright";
    private static final String KEY_CHECK_SUBMIT_RIGHT = "checksubmitright";
    private static final String KEY_CHECK_AUDIT_RIGHT = "checkauditright";
    private static final String KEY_BATCH_PUSH = "batchpush";
    /**
     * Rule value meaning automatic rule matching. It is the default rule, the first entry of the
     * rule combo, and the value the rule is reset to when the target bill changes.
     */
    private static final String ALL_RULE = "@all";

    public void afterCreateNewData(EventObject e) {
        getModel().setValue(KEY_F_BILL, getOriParameterValue("targetBill", ""));
        getModel().setValue(KEY_F_RULE, getOriParameterValue("ruleId", ALL_RULE));
        getModel().setValue(KEY_F_OPERATION, getOriParameterValue("afterOperation", "default"));
        // The four flag fields may be absent from the form model. Each is loaded only when its
        // property exists, with false passed as the fallback for a missing stored value.
        if (getModel().getProperty(KEY_CHECK_NEW_RIGHT) != null) {
            getModel().setValue(KEY_CHECK_NEW_RIGHT, getOriParameterValue("checkNewRight", Boolean.valueOf(false)));
        }
        if (getModel().getProperty(KEY_CHECK_SUBMIT_RIGHT) != null) {
            getModel().setValue(KEY_CHECK_SUBMIT_RIGHT, getOriParameterValue("checkSubmitRight", Boolean.valueOf(false)));
        }
        if (getModel().getProperty(KEY_CHECK_AUDIT_RIGHT) != null) {
            getModel().setValue(KEY_CHECK_AUDIT_RIGHT, getOriParameterValue("checkAuditRight", Boolean.valueOf(false)));
        }
        if (getModel().getProperty(KEY_BATCH_PUSH) != null) {
            getModel().setValue(KEY_BATCH_PUSH, getOriParameterValue("batchPush", Boolean.valueOf(false)));
        }
    }

    public void afterBindData(EventObject e) {
        // fillRuleCombo reads the target bill already held in the model, so the rule list shown
        // matches the stored target bill.
        hideAudit();
        fillBillCombo();
        fillRuleCombo();
    }

    public void propertyChanged(PropertyChangedArgs e) {
        if (StringUtils.equals(KEY_F_BILL, e.getProperty().getName())) {
            // A rule id chosen for the previous target bill would not appear in the new list, so
            // the rule is reset to automatic matching before the list is refilled.
            getModel().setValue(KEY_F_RULE, ALL_RULE);
            fillRuleCombo();
        }
    }

    /**
     * Only the target bill is mandatory, because the rule always has a value: ALL_RULE by default
     * or after a reset.
     */
    public boolean checkParameter() {
        String targetBill = (String) getModel().getValue(KEY_F_BILL);
        if (StringUtils.isNotBlank(targetBill)) {
            return true;
        }
        getView().showTipNotification(ResManager.loadKDString("请设置下推目标单。", "AutoPushOpBizPlugin_2", "bos-botp-formplugin", new Object[0]));
        return false;
    }

    /**
     * A flag whose field is absent from the form is not set on the parameter, so the parameter
     * keeps its own value for it.
     */
    public String getParameter() {
        PushAndSaveParameter parameter = new PushAndSaveParameter();
        parameter.setTargetBill((String) getModel().getValue(KEY_F_BILL));
        parameter.setRuleId((String) getModel().getValue(KEY_F_RULE));
        parameter.setAfterOperation((String) getModel().getValue(KEY_F_OPERATION));
        if (getModel().getProperty(KEY_CHECK_NEW_RIGHT) != null) {
            parameter.setCheckNewRight((Boolean) getModel().getValue(KEY_CHECK_NEW_RIGHT));
        }
        if (getModel().getProperty(KEY_CHECK_SUBMIT_RIGHT) != null) {
            parameter.setCheckSubmitRight((Boolean) getModel().getValue(KEY_CHECK_SUBMIT_RIGHT));
        }
        if (getModel().getProperty(KEY_CHECK_AUDIT_RIGHT) != null) {
            parameter.setCheckAuditRight((Boolean) getModel().getValue(KEY_CHECK_AUDIT_RIGHT));
        }
        if (getModel().getProperty(KEY_BATCH_PUSH) != null) {
            parameter.setBatchPush((Boolean) getModel().getValue(KEY_BATCH_PUSH));
        }
        return SerializationUtils.toJsonString(parameter);
    }

    /**
     * Rebuilds the operation combo from the property's value map, copying value, caption and
     * image. The "audit" item is kept but made invisible unless the custom parameter
     * BOS_BOTP_AUTOPUSH_NOHIDE_AUDIT is true. When the field is missing or has no items, the
     * method returns early and the control keeps its designed items.
     */
    private void hideAudit() {
        if (getModel().getProperty(KEY_F_OPERATION) == null) {
            return;
        }
        ComboProp comboProp = (ComboProp) getModel().getProperty(KEY_F_OPERATION);
        List<ComboItem> operationItems = new ArrayList<>(8);
        List<ValueMapItem> valueMapItemList = comboProp.getComboItems();
        if (CollectionUtils.isEmpty(valueMapItemList)) {
            return;
        }
        boolean noHideAudit = CustomParamsUtil.getBooleanCusParams("BOS_BOTP_AUTOPUSH_NOHIDE_AUDIT");
        for (ValueMapItem item : valueMapItemList) {
            ComboItem hItem = new ComboItem();
            hItem.setValue(item.getValue());
            hItem.setCaption(item.getName());
            hItem.setImageKey(item.getImageKey());
            // The audit item is hidden rather than dropped, so a stored value of "audit" still has
            // a matching item.
            if (item.getValue().equals("audit") && !noHideAudit) {
                hItem.setItemVisible(false);
            }
            operationItems.add(hItem);
        }
        ((ComboEdit) getView().getControl(KEY_F_OPERATION)).setComboItems(operationItems);
    }

    /**
     * Offers as targets the target entity of each convert path whose source number equals the
     * current entity number, compared case-insensitively. Captions are in the default language.
     * The list starts with an empty-valued entry so that no target is selected.
     */
    private void fillBillCombo() {
        String srcEntityNumber = getEntityNumber();
        List<ConvertPath> pathList = ConvertMetaServiceHelper.loadAllConvertPaths();
        List<ComboItem> billItems = new ArrayList<>();
        ComboItem oi = new ComboItem();
        oi.setValue("");
        oi.setCaption(new LocaleString());
        billItems.add(oi);
        for (ConvertPath path : pathList) {
            if (StringUtils.equalsIgnoreCase(srcEntityNumber, path.getSourceEntityNumber())) {
                ComboItem item = new ComboItem();
                item.setValue(path.getTargetEntityNumber());
                item.setCaption(new LocaleString(Lang.defaultLang().toString(), path.getTargetEntityName()));
                billItems.add(item);
            }
        }
        ((ComboEdit) getView().getControl(KEY_F_BILL)).setComboItems(billItems);
    }

    /**
     * Rules are loaded only when a target bill is set. With a blank target, the combo holds just
     * the automatic-matching entry. With a target, that entry is followed by each rule from the
     * current entity to the target.
     */
    private void fillRuleCombo() {
        String srcEntityNumber = getEntityNumber();
        String targetEntityNumber = (String) getModel().getValue(KEY_F_BILL);
        List<ConvertRuleElement> ruleList = new ArrayList<>();
        if (StringUtils.isNotBlank(targetEntityNumber)) {
            ruleList = ConvertMetaServiceHelper.loadRules(srcEntityNumber, targetEntityNumber);
        }
        List<ComboItem> ruleItems = new ArrayList<>(10);
        ComboItem oi = new ComboItem();
        oi.setValue(ALL_RULE);
        oi.setCaption(new LocaleString(ResManager.loadKDString("自动匹配规则", "AutoPushOpBizPlugin_1", "bos-botp-formplugin", new Object[0])));
        ruleItems.add(oi);
        for (ConvertRuleElement item : ruleList) {
            ComboItem c = new ComboItem();
            c.setValue(item.getId());
            c.setCaption(item.getName());
            ruleItems.add(c);
        }
        ((ComboEdit) getView().getControl(KEY_F_RULE)).setComboItems(ruleItems);
    }
}

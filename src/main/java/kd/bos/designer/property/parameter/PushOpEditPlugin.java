/*
 * Edits the parameter of a push operation in a designer form: showParameter copies a PushParameter
 * into the form model, returnParameter copies the model back, and check rejects a skip-push-form
 * setting that has no target bill. After data binding, drop-downs are filled from the convert
 * paths, convert rules and organization fields of the edited entity, resolved to its master
 * entity's number when MetadataDao reports one. A second, cross-tenant group of drop-downs
 * (tenant, data center account, target bill, rule) cascades, and propertyChanged refills every
 * drop-down below the one that changed. Tenant data loaded for the tenant drop-down is kept as
 * JSON in the page cache, and the account, bill and rule fillers read it back through
 * getCurrCtTenant.
 */
package kd.bos.designer.property.parameter;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.EntityParseHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertPath;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.ctbotp.CtConvertBill;
import kd.bos.entity.ctbotp.CtDataCenter;
import kd.bos.entity.ctbotp.CtTenantData;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.runtime.CtConvertOpRule;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.OrgProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.AbstractOpParameterPlugin;
import kd.bos.metadata.entity.operation.PushParameter;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.util.CollectionUtils;

/**
 * Operation parameter plugin typed on PushParameter; the KEY_ constants are the model property
 * names and control keys of the form it drives.
 */
public class PushOpEditPlugin extends AbstractOpParameterPlugin<PushParameter> {
    private static Log log = LogFactory.getLog(PushOpEditPlugin.class);

    private static final String KEY_HIDEPUSHFORM = "hidepushform";
    private static final String KEY_BILL = "targetbill";
    private static final String KEY_RULE = "rule";
    private static final String KEY_HASRIGHT = "hasright";
    private static final String KEY_MUSTSELECTRULE = "mustselectrule";
    private static final String KEY_CONTROLFIELD = "controlfield";
    private static final String KEY_TTENANTCODE = "ttenantcode";
    private static final String KEY_TACCOUNTID = "taccountid";
    /**
     * Page-cache key under which buildTenantItems stores the serialized tenant list that
     * getCurrCtTenant later reads.
     */
    private static final String BOTP_TENANTDATA = "ct_botp_tenantdata";
    private static final String KEY_CTBILL = "cttargetbill";
    private static final String KEY_SYNCTYPE = "synctype";
    private static final String KEY_CTRULE = "ctrule";
    private static final String KEY_CTHIDEPUSHFORM = "cthidepushform";
    /**
     * Value of the first rule item, captioned as automatic matching; propertyChanged resets the
     * rule field to it whenever the target bill changes.
     */
    private static final String ALL_RULE = "@all";

    /**
     * Checks the local push settings first and the cross-tenant settings second, so when both fail
     * only the first message is appended and false is returned.
     */
    public boolean check(StringBuilder sbMsg) {
        boolean hidepushform = (Boolean) getModel().getValue(KEY_HIDEPUSHFORM);
        String targetBill = (String) getModel().getValue(KEY_BILL);

        if (hidepushform && StringUtils.isBlank(targetBill)) {
            sbMsg.append(
                ResManager.loadKDString("您勾选了“跳过下推界面”选项，必须设置好下推目标单据。", "PushOpEditPlugin_0", "bos-botp-formplugin"));
            return false;
        }

        boolean ctHidepushform = (Boolean) getModel().getValue(KEY_CTHIDEPUSHFORM);
        String ctTargetBill = (String) getModel().getValue(KEY_CTBILL);

        if (ctHidepushform && StringUtils.isBlank(ctTargetBill)) {
            sbMsg.append(ResManager.loadKDString("您勾选了“跳过数据协同选择参数界面，必须设置好下推目标单据。", "PushOpEditPlugin_3", "bos-botp-formplugin"));
            return false;
        }
        return true;
    }

    @Override
    protected PushParameter createNewOpParameter() {
        return new PushParameter();
    }

    /**
     * Entity type of PushParameter as described from its class, giving the properties the base
     * plugin maps between parameter and form.
     */
    protected IDataEntityType getDataEntityType() {
        return DataEntityType.getDataEntityType(PushParameter.class);
    }

    @Override
    protected void showParameter(PushParameter v) {
        this.getModel().setValue(KEY_HIDEPUSHFORM, v.getHidePushForm());
        this.getModel().setValue(KEY_BILL, v.getTargetBill());
        this.getModel().setValue(KEY_RULE, v.getRuleId());
        // hasright and mustselectrule are written only when the form model declares them, so the
        // same plugin works with forms that lack those fields; returnParameter applies the same
        // guard.
        if (this.getModel().getProperty(KEY_HASRIGHT) != null) {
            this.getModel().setValue(KEY_HASRIGHT, v.isHasRight());
        }
        if (this.getModel().getProperty(KEY_MUSTSELECTRULE) != null) {
            this.getModel().setValue(KEY_MUSTSELECTRULE, v.isMustSelectRule());
        }
        this.getModel().setValue(KEY_CONTROLFIELD, v.getCtControlfield());

        this.getModel().setValue(KEY_TTENANTCODE, v.getTargetTenantCode());
        this.getModel().setValue(KEY_TACCOUNTID, v.getTargetAccountId());
        this.getModel().setValue(KEY_CTBILL, v.getCtTargetBill());
        // A blank sync type is not written, so the field keeps the model's current value instead
        // of being set to blank.
        if (!StringUtils.isBlank(v.getSyncType())) {
            this.getModel().setValue(KEY_SYNCTYPE, v.getSyncType());
        }
        this.getModel().setValue(KEY_CTRULE, v.getCtRuleId());
        this.getModel().setValue(KEY_CTHIDEPUSHFORM, v.getCtHidePushForm());
    }

    @Override
    protected void returnParameter(PushParameter v) {
        // Mirror of showParameter: every field shown there is read back here under the same key,
        // including sync type, which is copied even when blank.
        v.setHidePushForm((Boolean) this.getModel().getValue(KEY_HIDEPUSHFORM));
        v.setTargetBill((String) this.getModel().getValue(KEY_BILL));
        v.setRuleId((String) this.getModel().getValue(KEY_RULE));
        if (this.getModel().getProperty(KEY_HASRIGHT) != null) {
            v.setHasRight((Boolean) this.getModel().getValue(KEY_HASRIGHT));
        }
        if (this.getModel().getProperty(KEY_MUSTSELECTRULE) != null) {
            v.setMustSelectRule((Boolean) this.getModel().getValue(KEY_MUSTSELECTRULE));
        }
        v.setCtControlfield((String) this.getModel().getValue(KEY_CONTROLFIELD));

        v.setTargetTenantCode((String) this.getModel().getValue(KEY_TTENANTCODE));
        v.setTargetAccountId((String) this.getModel().getValue(KEY_TACCOUNTID));
        v.setCtTargetBill((String) this.getModel().getValue(KEY_CTBILL));
        v.setSyncType((String) this.getModel().getValue(KEY_SYNCTYPE));
        v.setCtRuleId((String) this.getModel().getValue(KEY_CTRULE));
        v.setCtHidePushForm((Boolean) this.getModel().getValue(KEY_CTHIDEPUSHFORM));
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Order matters: fillRuleCombo reads the target bill, and fillAccountCombo,
        // fillCtBillCombo and fillCtRuleCombo read the tenant list that fillTenantCombo writes to
        // the page cache, so the tenant filler must run before them.
        this.fillBillCombo();

        this.fillRuleCombo();

        this.fillControlFieldCombo();
        this.fillTenantCombo();
        this.fillAccountCombo();
        this.fillCtBillCombo();
        this.fillCtRuleCombo();
    }

    /**
     * Cascade of dependent drop-downs: tenant refills account, bill and rule; account refills bill
     * and rule; bill and sync type refill rule only. Changes to any other property are ignored.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        if (StringUtils.equals(KEY_BILL, e.getProperty().getName())) {
            // A rule id chosen for the previous target bill may not exist for the new one, so the
            // selection goes back to automatic matching before the list is rebuilt.
            this.getModel().setValue(KEY_RULE, ALL_RULE);
            this.fillRuleCombo();
        } else if (StringUtils.equals(KEY_TTENANTCODE, e.getProperty().getName())) {
            this.fillAccountCombo();
            this.fillCtBillCombo();
            this.fillCtRuleCombo();
        } else if (StringUtils.equals(KEY_TACCOUNTID, e.getProperty().getName())) {
            this.fillCtBillCombo();
            this.fillCtRuleCombo();
        } else if (StringUtils.equals(KEY_CTBILL, e.getProperty().getName())) {
            this.fillCtRuleCombo();
        } else if (StringUtils.equals(KEY_SYNCTYPE, e.getProperty().getName())) {
            this.fillCtRuleCombo();
        }
    }

    private void fillBillCombo() {
        EntityMetadata metadata = this.getEntityMetadata();

        List<ComboItem> billItems = buildBillItems(metadata);

        if (billItems != null) {
            ComboEdit billEditor = (ComboEdit)this.getView().getControl(KEY_BILL);
            billEditor.setComboItems(billItems);
        }
    }

    private void fillRuleCombo() {
        EntityMetadata entityMetadata = this.getEntityMetadata();
        // A blank target bill makes buildRuleItems return only the automatic-matching item.
        String targetEntityNumber = (String)this.getModel().getValue(KEY_BILL);
        List<ComboItem> ruleItems = buildRuleItems(entityMetadata,targetEntityNumber);
        ComboEdit ruleEditor = (ComboEdit)this.getView().getControl(KEY_RULE);
        ruleEditor.setComboItems(ruleItems);
    }

    /**
     * Builds target bill items for the source entity: the first item has an empty value and
     * caption so the selection can be cleared, then one item per convert path whose source number
     * matches, ignoring case. Each matching path adds its own item, so no deduplication happens
     * here. Null metadata gives an empty list.
     */
    public static List<ComboItem> buildBillItems(EntityMetadata entityMetadata) {
        if(entityMetadata == null){
            return new ArrayList<ComboItem>();
        }
        String id = entityMetadata.getRootEntity().getId();
        String masterId = MetadataDao.getMasterId(id);
        // When the entity has a master, convert paths are registered under the master's number, so
        // the master id is used; otherwise the entity's own id.
        String srcEntityId = StringUtils.isBlank(masterId)? id : masterId;
        String srcEntityNumber = MetadataDao.getNumberById(srcEntityId);

        List<ConvertPath> allPaths = ConvertMetaServiceHelper.loadAllConvertPaths();
        List<ComboItem> billItems = new ArrayList<ComboItem>();
        ComboItem itemNull = new ComboItem();
        itemNull.setValue("");
        itemNull.setCaption(new LocaleString());
        billItems.add(itemNull);
        for (ConvertPath cp : allPaths) {
            if (StringUtils.equalsIgnoreCase(srcEntityNumber, cp.getSourceEntityNumber())) {
                ComboItem item = new ComboItem();
                item.setValue(cp.getTargetEntityNumber());
                item.setCaption(new LocaleString(Lang.defaultLang().toString(), cp.getTargetEntityName()));
                billItems.add(item);
            }
        }
        return billItems;
    }

    /**
     * Builds convert rule items from the source entity to the target: the automatic-matching item
     * always comes first, then one item per rule loaded for that source and target, with the rule
     * id as value. Null metadata gives an empty list.
     */
    public static List<ComboItem> buildRuleItems(EntityMetadata srcEntityMetadata ,String targetEntityNumber) {
        if(srcEntityMetadata == null){
            return new ArrayList<ComboItem>();
        }
        String id = srcEntityMetadata.getRootEntity().getId();
        String masterId = MetadataDao.getMasterId(id);
        String srcEntityId = StringUtils.isBlank(masterId)? id : masterId;
        String srcEntityNumber = MetadataDao.getNumberById(srcEntityId);
        List<ConvertRuleElement> allRules = new ArrayList<ConvertRuleElement>();
        // Rules are loaded only for a nonblank target, so with no target bill the list holds just
        // the automatic-matching item.
        if (StringUtils.isNotBlank(targetEntityNumber)) {
            allRules = ConvertMetaServiceHelper.loadRules(srcEntityNumber, targetEntityNumber);
        }
        List<ComboItem> ruleItems = new ArrayList<ComboItem>(10);
        ComboItem allItem = new ComboItem();
        allItem.setValue(ALL_RULE);
        allItem.setCaption(new LocaleString(ResManager.loadKDString("自动匹配规则", "PushOpEditPlugin_1", "bos-botp-formplugin")));
        ruleItems.add(allItem);
        for (ConvertRuleElement rule : allRules) {
            ComboItem ruleItem = new ComboItem();
            ruleItem.setValue(rule.getId());
            ruleItem.setCaption(rule.getName());
            ruleItems.add(ruleItem);
        }
        return ruleItems;
    }

    /**
     * Lists organization fields of the source entity as candidate control fields. Returns without
     * touching the editor when the metadata is null or no entity type is found for the resolved
     * number.
     */
    private void fillControlFieldCombo() {
        EntityMetadata metadata = this.getEntityMetadata();
        if (metadata == null) {
            return;
        }
        String id = metadata.getRootEntity().getId();
        String masterId = MetadataDao.getMasterId(id);
        String srcEntityId = StringUtils.isBlank(masterId)? id : masterId;
        String srcEntityNumber = MetadataDao.getNumberById(srcEntityId);

        MainEntityType entityType = null;
        // 获取实体的各个属性的字段内容
        if(StringUtils.isNotBlank(srcEntityNumber)){
            entityType = EntityMetadataCache.getDataEntityType(srcEntityNumber);
        }

        List<ComboItem> fieldItems = new ArrayList<ComboItem>();
        if(entityType == null){
            log.error("mainEntityType is null , srcEntityNumber is " + srcEntityNumber);
            return;
        }
        Map<String, EntityType> allEntities = entityType.getAllEntities();
        for (EntityType entity : allEntities.values()) {
            // Only the entity whose name equals the source number, compared case-sensitively,
            // contributes fields; other entities in getAllEntities are skipped, so their
            // organization fields are not offered.
            if(!srcEntityNumber.equals(entity.getName())){
                continue;
            }
            Map<String, IDataEntityProperty> fields = entity.getFields();
            for (IDataEntityProperty item : fields.values()) {
                if(item instanceof OrgProp) {
                    ComboItem fieldItem = new ComboItem();
                    DynamicProperty dynamicPropertyItem = (DynamicProperty)item;
                    // The caption is the full caption built by EntityParseHelper, while the stored
                    // value is the bare property name.
                    String targetFieldName = EntityParseHelper.buildPropFullCaption(item);
                    fieldItem.setValue(dynamicPropertyItem.getName());
                    fieldItem.setCaption(new LocaleString(Lang.defaultLang().toString(), targetFieldName));
                    fieldItems.add(fieldItem);
                }
            }
        }

        // 控制字段选择项
        ComboEdit controlFieldEditor = (ComboEdit)this.getView().getControl(KEY_CONTROLFIELD);
        controlFieldEditor.setComboItems(fieldItems);
    }

    /**
     * 填充协同租户
     */
    private void fillTenantCombo() {
        EntityMetadata metadata = this.getEntityMetadata();
        if (metadata == null) {
            return;
        }
        String id = metadata.getRootEntity().getId();
        String masterId = MetadataDao.getMasterId(id);
        String srcEntityId = StringUtils.isBlank(masterId)? id : masterId;
        String srcEntityNumber = MetadataDao.getNumberById(srcEntityId);
        // buildTenantItems also writes the tenant list to the page cache as a side effect.
        List<ComboItem> tenantItems = this.buildTenantItems(srcEntityNumber);
        // With no cooperating tenants the tenant editor is left untouched and the cache is not
        // written by this call, so getCurrCtTenant then returns null unless an earlier call stored
        // data.
        if (CollectionUtils.isEmpty(tenantItems)) {
            return;
        }
        // 租户选择项
        ComboEdit ttenantEditor = (ComboEdit)this.getView().getControl(KEY_TTENANTCODE);
        ttenantEditor.setComboItems(tenantItems);
    }

    private List<ComboItem> buildTenantItems(String entityNumber) {
        // Tenants are loaded for the current request's tenant, account and the source entity
        // number.
        List<CtTenantData> tenantDatas = CtConvertMetaServiceHelper.loadTenantDatas(
            RequestContext.get().getTenantId(),
            RequestContext.get().getAccountId(), entityNumber);
        if (CollectionUtils.isEmpty(tenantDatas)) {
            return null;
        }
        // Cached as JSON so getCurrCtTenant can rebuild the list on later property changes without
        // calling the service again.
        this.getView().getPageCache().put(BOTP_TENANTDATA, SerializationUtils.toJsonString(tenantDatas));
        List<ComboItem> tenantItems = new ArrayList<ComboItem>(tenantDatas.size());
        for (CtTenantData tenantData : tenantDatas) {
            ComboItem tenantItem = new ComboItem();
            // The tenant number is the item value, and getCurrCtTenant matches the model value
            // against it.
            tenantItem.setValue(tenantData.getTenantNumber());
            tenantItem.setCaption(new LocaleString(Lang.defaultLang().toString(), tenantData.getTenantName()));
            tenantItems.add(tenantItem);
        }
        return tenantItems;
    }

    /**
     * 填充数据中心帐户
     */
    private void fillAccountCombo() {
        // Fills the data center drop-down from the selected tenant; with no tenant or no data
        // centers the drop-down is emptied and its value blanked.
        CtTenantData tenantData = this.getCurrCtTenant();
        if (tenantData == null) {
            this.cleanComboEdit(KEY_TACCOUNTID);
            return;
        }
        List<ComboItem> accountItems = new ArrayList<ComboItem>(10);
        for (CtDataCenter dataCenter : tenantData.getDataCenter().values()) {
            ComboItem accountItem = new ComboItem();
            // The data center number is the value, and fillCtBillCombo and fillCtRuleCombo use it
            // as the key into getDataCenter.
            accountItem.setValue(dataCenter.getDataCenterNumber());
            accountItem.setCaption(new LocaleString(dataCenter.getDataCenterName()));
            accountItems.add(accountItem);
        }
        if (accountItems.isEmpty()) {
            this.cleanComboEdit(KEY_TACCOUNTID);
            return;
        }

        ComboEdit accountEditor = (ComboEdit)this.getView().getControl(KEY_TACCOUNTID);
        accountEditor.setComboItems(accountItems);

        if (accountItems.isEmpty()) {
            this.getModel().setValue(KEY_TACCOUNTID, "");
        }
    }

    /**
     * 获取当前租户信息
     */
    private CtTenantData getCurrCtTenant() {
        // Returns null when no tenant list is cached or no tenant is chosen. If a tenant is chosen
        // but absent from the cached list, or reading the cache throws (the exception is logged),
        // a KDBizException is thrown. Example: cache holds tenants A and B while the model holds
        // C, so the loop finds nothing and the exception follows.
        try {
            String tenantDataJson = this.getView().getPageCache().get(BOTP_TENANTDATA);
            if (StringUtils.isBlank(tenantDataJson)) {
                return null;
            }
            List<CtTenantData> tenantDatas = SerializationUtils.fromJsonStringToList(tenantDataJson, CtTenantData.class);
            Object tenant = this.getModel().getValue(KEY_TTENANTCODE);
            if (StringUtils.isBlank(tenant)) {
                return null;
            }
            for (CtTenantData tenantData : tenantDatas) {
                if (tenant.equals(tenantData.getTenantNumber())) {
                    return tenantData;
                }
            }
        } catch (Exception e) {
            log.error(e);
        }
        throw new KDBizException(
            ResManager.loadKDString("无法获取当前租户信息。", "PushOpEditPlugin_2", "bos-botp-formplugin"));
    }

    private void fillCtBillCombo() {
        CtTenantData tenantData = this.getCurrCtTenant();
        if (tenantData == null) {
            this.cleanComboEdit(KEY_CTBILL);
            return;
        }
        // The account id selected in the model is used directly as the key into the tenant's data
        // center map.
        Object accountId = this.getModel().getValue(KEY_TACCOUNTID);
        if (StringUtils.isBlank(accountId)) {
            this.cleanComboEdit(KEY_CTBILL);
            return;
        }
        CtDataCenter dataCenter = tenantData.getDataCenter().get(accountId);
        if (dataCenter == null) {
            this.cleanComboEdit(KEY_CTBILL);
            return;
        }

        // The leading empty item lets the target bill be cleared, and it keeps the list non-empty
        // even when the data center has no bills.
        List<ComboItem> billItems = new ArrayList<ComboItem>(10);

        ComboItem itemNull = new ComboItem();
        itemNull.setValue("");
        itemNull.setCaption(new LocaleString());
        billItems.add(itemNull);

        for (CtConvertBill ctConvertBill : dataCenter.getBills().values()) {
            ComboItem item = new ComboItem();
            // The entity number is the value, and fillCtRuleCombo uses it as the key into
            // getBills.
            item.setValue(ctConvertBill.getEntityNumber());
            item.setCaption(new LocaleString(Lang.defaultLang().toString(), ctConvertBill.getEntityName()));
            billItems.add(item);
        }
        if (billItems.isEmpty()) {
            this.cleanComboEdit(KEY_CTBILL);
            return;
        }
        ComboEdit ctBillEditor = (ComboEdit)this.getView().getControl(KEY_CTBILL);
        ctBillEditor.setComboItems(billItems);
        if (billItems.isEmpty()) {
            this.getModel().setValue(KEY_CTBILL, "");
        }
    }

    /**
     * Checks run in a fixed order: a blank account empties the rule drop-down; a null tenant only
     * logs and returns, leaving the rule list as it was; a blank bill empties it. A missing data
     * center or bill yields no rules, and the drop-down is emptied.
     */
    private void fillCtRuleCombo() {
        CtTenantData tenantData = this.getCurrCtTenant();
        Object accountId = this.getModel().getValue(KEY_TACCOUNTID);
        if (StringUtils.isBlank(accountId)) {
            this.cleanComboEdit(KEY_CTRULE);
            return;
        }
        if (tenantData == null) {
            log.error("currTenant is null ");
            return;
        }
        CtDataCenter dataCenter = tenantData.getDataCenter().get(accountId);
        Object billId = this.getModel().getValue(KEY_CTBILL);
        if (StringUtils.isBlank(billId)) {
            this.cleanComboEdit(KEY_CTRULE);
            return;
        }
        CtConvertBill ctConvertBill = dataCenter == null ? null : dataCenter.getBills().get(billId);

        List<ComboItem> ruleItems = new ArrayList<ComboItem>();
        Object syncType = this.getModel().getValue(KEY_SYNCTYPE);
        // An unset sync type counts as forward, so by default only forward rules are listed.
        if (syncType == null) {
            syncType = SyncTypeEnum.FORWARD.getValue();
        }
        if (ctConvertBill != null) {
            for (CtConvertOpRule rule : ctConvertBill.getRules()) {
                // Only rules whose sync type equals the selected one are kept; for example, with
                // sync type forward, rules of any other type are skipped.
                if (!syncType.equals(rule.getSyncType())) {
                    continue;
                }
                ComboItem item = new ComboItem();
                item.setValue(rule.getRuleId());
                item.setCaption(new LocaleString(rule.getRuleName()));
                ruleItems.add(item);
            }
        }
        if (ruleItems.isEmpty()) {
            this.cleanComboEdit(KEY_CTRULE);
            return;
        }
        ComboEdit ctRuleEditor = (ComboEdit)this.getView().getControl(KEY_CTRULE);
        ctRuleEditor.setComboItems(ruleItems);
        if (ruleItems.isEmpty()) {
            this.getModel().setValue(KEY_CTRULE, "");
        }
    }

    /**
     * Empties the items of the control and blanks its model value so no stale selection remains;
     * does nothing when the view has no control with that key.
     */
    private void cleanComboEdit(String key) {
        List<ComboItem> emptyItems = new ArrayList<ComboItem>();
        ComboEdit comboEdit = (ComboEdit)this.getView().getControl(key);

        if (comboEdit != null) {
            comboEdit.setComboItems(emptyItems);
            this.getModel().setValue(key, "");
        }
    }
}

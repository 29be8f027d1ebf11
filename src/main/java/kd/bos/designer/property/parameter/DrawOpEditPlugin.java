/*
 * Edits a DrawParameter for a draw operation: whether to skip the selection form, the source bill,
 * the conversion rule, the entry to clear, and two duplicate-removal flags. showParameter and
 * returnParameter copy the same six values between the parameter and the form fields. Binding
 * fills the source-bill, rule and entry combos from the conversion metadata of the current entity.
 * Property changes refill the rules when the source changes and toggle the duplicate-entry option.
 * The three public static builders take entity metadata as an argument and do not read form state.
 */
package kd.bos.designer.property.parameter;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.ConvertPath;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.operation.AbstractOpParameterPlugin;
import kd.bos.metadata.entity.operation.DrawParameter;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

public class DrawOpEditPlugin extends AbstractOpParameterPlugin<DrawParameter> {
    private static final String KEY_HIDE_DRAW_FORM = "hidedrawform";
    private static final String KEY_DUPLICATE_REMOVE = "duplicateremove";
    private static final String KEY_DUPLICATE_ENTRY_REMOVE = "duplicateentryremove";
    private static final String KEY_SOURCE_BILL = "sourcebill";
    private static final String KEY_RULE = "rule";
    private static final String KEY_CLEARENTRYS = "clearentrys";
    private static final String BOS_DESIGNER_PLUGIN = "bos-botp-formplugin";

    /**
     * Validation applies only when the selection form is skipped, because the source bill and rule
     * must then be known in advance. Exactly one message is appended for what is missing. For
     * example, a blank source and a blank rule give the combined message, not two separate ones.
     */
    public boolean check(StringBuilder sbMsg) {
        boolean hideDrawForm = (Boolean) getModel().getValue(KEY_HIDE_DRAW_FORM);
        String sourceBill = (String) getModel().getValue(KEY_SOURCE_BILL);
        String ruleId = (String) getModel().getValue(KEY_RULE);
        if (hideDrawForm) {
            if (StringUtils.isBlank(sourceBill) && StringUtils.isBlank(ruleId)) {
                sbMsg.append(ResManager.loadKDString("您勾选了“跳过选单界面”选项，请设置源单、转换规则。", "DrawOpEditPlugin_0", BOS_DESIGNER_PLUGIN, new Object[0]));
                return false;
            } else if (StringUtils.isBlank(sourceBill)) {
                sbMsg.append(ResManager.loadKDString("您勾选了“跳过选单界面”选项，请设置源单。", "DrawOpEditPlugin_1", BOS_DESIGNER_PLUGIN, new Object[0]));
                return false;
            } else if (StringUtils.isBlank(ruleId)) {
                sbMsg.append(ResManager.loadKDString("您勾选了“跳过选单界面”选项，请设置转换规则。", "DrawOpEditPlugin_2", BOS_DESIGNER_PLUGIN, new Object[0]));
                return false;
            }
        }
        return true;
    }

    @Override
    protected DrawParameter createNewOpParameter() {
        return new DrawParameter();
    }

    protected IDataEntityType getDataEntityType() {
        return DataEntityType.getDataEntityType(DrawParameter.class);
    }

    /**
     * Writes the same six fields that returnParameter reads back.
     */
    @Override
    protected void showParameter(DrawParameter v) {
        getModel().setValue(KEY_HIDE_DRAW_FORM, v.isHideDrawForm());
        getModel().setValue(KEY_SOURCE_BILL, v.getSourceBill());
        getModel().setValue(KEY_RULE, v.getRuleId());
        getModel().setValue(KEY_CLEARENTRYS, v.getClearEntrys());
        getModel().setValue(KEY_DUPLICATE_REMOVE, v.isDuplicateRemove());
        getModel().setValue(KEY_DUPLICATE_ENTRY_REMOVE, v.isDuplicateEntryRemove());
    }

    @Override
    protected void returnParameter(DrawParameter v) {
        v.setHideDrawForm((Boolean) getModel().getValue(KEY_HIDE_DRAW_FORM));
        v.setSourceBill((String) getModel().getValue(KEY_SOURCE_BILL));
        v.setRuleId((String) getModel().getValue(KEY_RULE));
        v.setClearEntrys((String) getModel().getValue(KEY_CLEARENTRYS));
        v.setDuplicateRemove((Boolean) getModel().getValue(KEY_DUPLICATE_REMOVE));
        v.setDuplicateEntryRemove((Boolean) getModel().getValue(KEY_DUPLICATE_ENTRY_REMOVE));
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Sets the visibility of the duplicate-entry field from the current duplicateremove value
        // before the form is bound.
        showDuplicateEntryRemove();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The source combo is filled before the rule combo. fillRuleCombo reads the source bill
        // from the model.
        fillBillCombo();
        fillRuleCombo();
        fillClearEntrys();
    }

    public void propertyChanged(PropertyChangedArgs e) {
        if (StringUtils.equals(KEY_SOURCE_BILL, e.getProperty().getName())) {
            // The old rule belonged to the previous source, so it is cleared to null before the
            // rules for the new source are loaded.
            getModel().setValue(KEY_RULE, null);
            fillRuleCombo();
        }
        if (StringUtils.equalsIgnoreCase(KEY_DUPLICATE_REMOVE, e.getProperty().getName())) {
            showDuplicateEntryRemove();
        }
    }

    private void fillBillCombo() {
        List<ComboItem> billItems = buildBillItems(getEntityMetadata());
        if (billItems != null) {
            ((ComboEdit) getView().getControl(KEY_SOURCE_BILL)).setComboItems(billItems);
        }
    }

    private void fillRuleCombo() {
        ((ComboEdit) getView().getControl(KEY_RULE)).setComboItems(buildRuleItems(getEntityMetadata(), (String) getModel().getValue(KEY_SOURCE_BILL)));
    }

    private void fillClearEntrys() {
        ((ComboEdit) getView().getControl(KEY_CLEARENTRYS)).setComboItems(buildEntryItems(getEntityMetadata()));
    }

    /**
     * When duplicate removal is off, the entry-level option is hidden and forced to false. This
     * stops returnParameter from saving an option the user can no longer see.
     */
    private void showDuplicateEntryRemove() {
        if ((Boolean) getModel().getValue(KEY_DUPLICATE_REMOVE)) {
            getView().setVisible(true, new String[]{KEY_DUPLICATE_ENTRY_REMOVE});
            return;
        }
        getView().setVisible(false, new String[]{KEY_DUPLICATE_ENTRY_REMOVE});
        getModel().setValue(KEY_DUPLICATE_ENTRY_REMOVE, false);
    }

    /**
     * Lists the source entities of convert paths whose target matches this entity, compared
     * case-insensitively. An empty-valued entry comes first. Null metadata yields an empty list
     * with no blank entry.
     */
    public static List<ComboItem> buildBillItems(EntityMetadata targetEntityMetadata) {
        String targetEntityNumber;
        if (targetEntityMetadata == null) {
            return new ArrayList();
        }
        String targetEntityId = targetEntityMetadata.getRootEntity().getId();
        // When the root entity has a master id, the master's number is the one matched against
        // convert paths. Otherwise the entity's own number is used. buildRuleItems resolves the
        // number the same way.
        String masterId = MetadataDao.getMasterId(targetEntityId);
        if (StringUtils.isBlank(masterId)) {
            targetEntityNumber = MetadataDao.getNumberById(targetEntityId);
        } else {
            targetEntityNumber = MetadataDao.getNumberById(masterId);
        }
        List<ConvertPath> pathList = ConvertMetaServiceHelper.loadAllConvertPaths();
        List<ComboItem> billItems = new ArrayList<>();
        ComboItem oi = new ComboItem();
        oi.setValue("");
        oi.setCaption(new LocaleString());
        billItems.add(oi);
        for (ConvertPath path : pathList) {
            if (StringUtils.equalsIgnoreCase(targetEntityNumber, path.getTargetEntityNumber())) {
                ComboItem item = new ComboItem();
                item.setValue(path.getSourceEntityNumber());
                item.setCaption(new LocaleString(Lang.defaultLang().toString(), path.getSourceEntityName()));
                billItems.add(item);
            }
        }
        return billItems;
    }

    /**
     * Unlike the bill and entry lists, this list has no blank or automatic entry. With a blank
     * source number it is empty. Otherwise it holds each rule from that source to the resolved
     * target, valued by rule id.
     */
    public static List<ComboItem> buildRuleItems(EntityMetadata targetEntityMetadata, String sourceEntityNumber) {
        String targetEntityNumber;
        if (targetEntityMetadata == null) {
            return new ArrayList();
        }
        String targetEntityId = targetEntityMetadata.getRootEntity().getId();
        String masterId = MetadataDao.getMasterId(targetEntityId);
        if (StringUtils.isBlank(masterId)) {
            targetEntityNumber = MetadataDao.getNumberById(targetEntityId);
        } else {
            targetEntityNumber = MetadataDao.getNumberById(masterId);
        }
        List<ConvertRuleElement> ruleList = new ArrayList<>();
        if (StringUtils.isNotBlank(sourceEntityNumber)) {
            ruleList = ConvertMetaServiceHelper.loadRules(sourceEntityNumber, targetEntityNumber);
        }
        List<ComboItem> ruleItems = new ArrayList<>(10);
        for (ConvertRuleElement item : ruleList) {
            ComboItem c = new ComboItem();
            c.setValue(item.getId());
            c.setCaption(item.getName());
            ruleItems.add(c);
        }
        return ruleItems;
    }

    /**
     * After an empty-valued first entry, each entity item that is an EntryEntity but not a
     * SubEntryEntity is added, valued by its key. For example, a bill with entry A and a sub-entry
     * B under A gives the items "" and A.
     */
    public static List<ComboItem> buildEntryItems(EntityMetadata targetEntityMetadata) {
        if (targetEntityMetadata == null) {
            return new ArrayList();
        }
        List<ComboItem> entryItems = new ArrayList<>(10);
        ComboItem oi = new ComboItem();
        oi.setValue("");
        oi.setCaption(new LocaleString(""));
        entryItems.add(oi);
        Iterator it = targetEntityMetadata.getItems().iterator();
        while (it.hasNext()) {
            EntityItem entityItem = (EntityItem) it.next();
            if ((entityItem instanceof EntryEntity) && !(entityItem instanceof SubEntryEntity)) {
                ComboItem c = new ComboItem();
                c.setValue(entityItem.getKey());
                c.setCaption(entityItem.getName());
                entryItems.add(c);
            }
        }
        return entryItems;
    }
}

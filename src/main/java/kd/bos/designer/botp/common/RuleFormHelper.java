/*
 * Reads the source and target bill numbers from the custom parameters the rule designer was opened
 * with, resolves them to main entity types, and builds combo items for their bill types. The
 * instance methods reach the view through the plugin on each call and do not cache it, so they
 * work only once the view exists. The static forms take a view directly. Bill type items are
 * loaded from the entity that the bill type field refers to.
 */
package kd.bos.designer.botp.common;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.designer.botp.ConvertRuleEdit;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 转换规则设计界面的源单、目标单：取自界面参数 SourceBill、TargetBill，及其主实体与单据类型下拉项。
 * 在插件的字段初始化时创建，此时界面尚未建立，故用到时才取。
 */
public class RuleFormHelper {
    private static final String SOURCE_BILL = "SourceBill";
    private static final String TARGET_BILL = "TargetBill";
    private final ConvertRuleEdit plugin;

    public RuleFormHelper(ConvertRuleEdit plugin) {
        this.plugin = plugin;
    }

    public static String getSourceEntityNumber(IFormView view) {
        return (String) view.getFormShowParameter().getCustomParam(SOURCE_BILL);
    }

    public static String getTargetEntityNumber(IFormView view) {
        return (String) view.getFormShowParameter().getCustomParam(TARGET_BILL);
    }

    public String getSourceEntityNumber() {
        return getSourceEntityNumber(plugin.getView());
    }

    public String getTargetEntityNumber() {
        return getTargetEntityNumber(plugin.getView());
    }

    public MainEntityType getSrcMainType() {
        return mainTypeOf(getSourceEntityNumber());
    }

    public MainEntityType getTgtMainType() {
        return mainTypeOf(getTargetEntityNumber());
    }

    /**
     * 源单的单据类型下拉项：“全部”、“其他”及源单的各单据类型
     */
    public Map<String, ComboItem> buildSourceBillTypeItems() {
        // Insertion order keeps All and Others ahead of the loaded bill types in the combo.
        Map<String, ComboItem> items = new LinkedHashMap<>();
        items.put("All", new ComboItem(new LocaleString("全部"), "All"));
        items.put("Others", new ComboItem(new LocaleString("其他"), "Others"));
        items.putAll(buildBillTypeItems(getSrcMainType()));
        return items;
    }

    /**
     * 目标单的单据类型下拉项
     */
    public Map<String, ComboItem> buildTargetBillTypeItems() {
        return buildBillTypeItems(getTgtMainType());
    }

    private static MainEntityType mainTypeOf(String entityNumber) {
        // A null or empty number yields null without a cache lookup, so getSrcMainType and
        // getTgtMainType can return null.
        return entityNumber == null || entityNumber.isEmpty() ? null : EntityMetadataCache.getDataEntityType(entityNumber);
    }

    /** 单据类型字段所引用的单据类型中，属于本单据的各项，以标识为键 */
    private static Map<String, ComboItem> buildBillTypeItems(MainEntityType mainType) {
        Map<String, ComboItem> items = new LinkedHashMap<>();
        BillTypeProp billTypeProp = null;
        if (mainType != null) {
            // If the entity has several bill type properties, the last one found is used.
            for (IDataEntityProperty property : mainType.getProperties()) {
                if (property instanceof BillTypeProp) {
                    billTypeProp = (BillTypeProp) property;
                }
            }
        }
        // With no main type or no bill type field the map is empty, so the source combo then holds
        // only All and Others.
        if (billTypeProp == null) {
            return items;
        }
        // Only bill types whose billformid equals this entity's name are loaded.
        DynamicObject[] billTypes = BusinessDataServiceHelper.load(billTypeProp.getBaseEntityId(), "id,name,billformid",
                new QFilter[]{new QFilter("billformid", "=", mainType.getName())});
        for (DynamicObject billType : billTypes) {
            // Key and combo value are both the primary key as text; for example, pk 1001 becomes
            // key "1001".
            String id = String.valueOf(billType.getPkValue());
            items.put(id, new ComboItem(new LocaleString(billType.getString("name")), id));
        }
        return items;
    }
}

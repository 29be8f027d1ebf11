/*
 * Loads and saves the factory control record for a source and target bill pair in the
 * botp_carryparam entity. The record holds a disable-create flag, a carry-create flag and a
 * must-input JSON string. The read helpers take the object that loadData returns and read one
 * field each.
 */
package kd.bos.designer.botp.extcontrol.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 出厂管控设置：每对源单、目标单一条记录，保存是否禁止新建规则、是否携带新建规则及必录设置
 */
public class CarryParamDataHelper {

    private static final String ENTITY = "botp_carryparam";
    private static final String SOURCE_BILL = "sourcebill";
    private static final String TARGET_BILL = "targetbill";
    private static final String DISABLE_CREATE_RULE = "disablecreaterule";
    private static final String ENABLE_CARRY_CREATE_RULE = "enablecarrycreaterule";
    private static final String MUST_INPUT_JSON = "mustinputjson";

    /**
     * 源单与目标单的设置，没有时为 null
     */
    public DynamicObject loadData(String sourceBill, String targetBill) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY,
                String.join(",", SOURCE_BILL, TARGET_BILL, DISABLE_CREATE_RULE, ENABLE_CARRY_CREATE_RULE, MUST_INPUT_JSON),
                new QFilter[]{new QFilter(SOURCE_BILL, "=", sourceBill), new QFilter(TARGET_BILL, "=", targetBill)});
        // If several rows match the pair, only the first one returned is used.
        return rows.length == 0 ? null : rows[0];
    }

    public Boolean isDisableCreateRule(DynamicObject data) {
        return data.getBoolean(DISABLE_CREATE_RULE);
    }

    public Boolean isEnableCarryCreateRule(DynamicObject data) {
        return data.getBoolean(ENABLE_CARRY_CREATE_RULE);
    }

    public String getMustInputJson(DynamicObject data) {
        return data.getString(MUST_INPUT_JSON);
    }

    /**
     * 保存源单与目标单的设置：已有则更新，没有则新增
     */
    public boolean updateData(String sourceBill, String targetBill, Boolean disableCreateRule,
                              Boolean enableCarryCreateRule, String mustInputJson) {
        DynamicObject data = loadData(sourceBill, targetBill);
        // Only a new record gets the bill numbers set; an existing record keeps the numbers it was
        // loaded with.
        if (data == null) {
            data = new DynamicObject(EntityMetadataCache.getDataEntityType(ENTITY));
            data.set(SOURCE_BILL, sourceBill);
            data.set(TARGET_BILL, targetBill);
        }
        // Null flags are stored as false, so a caller passing null clears the setting.
        data.set(DISABLE_CREATE_RULE, Boolean.TRUE.equals(disableCreateRule));
        data.set(ENABLE_CARRY_CREATE_RULE, Boolean.TRUE.equals(enableCarryCreateRule));
        data.set(MUST_INPUT_JSON, mustInputJson);
        // Save errors propagate to the caller; the method returns true whenever it gets past the
        // save.
        BusinessDataServiceHelper.save(new DynamicObject[]{data});
        return true;
    }
}

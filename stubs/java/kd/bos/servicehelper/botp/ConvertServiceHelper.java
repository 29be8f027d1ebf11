// Stand-in for the platform: the conversion engine's runtime: it builds target bills from the selected source bills by the rule's field map (head to head, the source's first entry to the target's first entry).
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.PushAndDrawUtil;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.BeforeDrawOpResult;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Builds target bills from the selected source bills for push and draw, one target bill per source
 * bill that passes its rule, copying head fields and only the first entry by the rule's field map.
 * Unlike the platform's conversion engine, it never groups several source bills into one shared
 * target bill, maps no entry but the first, and runs no conversion plugins.
 */
public class ConvertServiceHelper {
    private static final String MUTEX_OPERATION = "botp";
    private static final String ORG_ENTITY = "bos_org";

    /** the rules from the source to the target bill whose run condition every selected source bill meets */
    public static List<ConvertRuleElement> checkRunRuleCondition(PushArgs args) {
        Map<Object, DynamicObject> bills = loadSourceBills(args.getSourceEntityNumber(), selectedBills(args, true).keySet());
        List<ConvertRuleElement> rules = new ArrayList<>();
        for (ConvertRuleElement rule : ConvertMetaServiceHelper.loadRules(args.getSourceEntityNumber(), args.getTargetEntityNumber())) {
            boolean meets = true;
            for (DynamicObject bill : bills.values()) {
                meets = meets && meets(rule, bill);
            }
            if (meets) {
                rules.add(rule);
            }
        }
        return rules;
    }

    /** one target bill per selected source bill; saved when auto-save is asked, else cached unsaved */
    public static ConvertOperationResult push(PushArgs args) {
        long start = System.currentTimeMillis();
        ConvertOperationResult result = new ConvertOperationResult();
        result.setSourceEntityNumber(args.getSourceEntityNumber());
        MainEntityType targetType = EntityMetadataCache.getDataEntityType(args.getTargetEntityNumber());
        if (targetType == null) {
            result.setMessage(String.format("number为%s（目标单标识）的元数据不存在。", args.getTargetEntityNumber()));
            return result;
        }
        List<DynamicObject> targets = convert(args, targetType, result);
        recordLinks(targets);
        if (args.isAutoSave()) {
            BusinessDataServiceHelper.save(targets.toArray(new DynamicObject[0]));
            for (DynamicObject target : targets) {
                result.getTargetBillIds().add(target.getPkValue());
            }
            releasePushMutex(args.getSourceEntityNumber(), result.getDataMutexSrcBillIds());
            result.getDataMutexSrcBillIds().clear();
        } else {
            for (DynamicObject target : targets) {
                result.cacheTarget(UUID.randomUUID().toString(), target);
            }
        }
        result.setSuccess(allSucceeded(result));
        result.setRunSecond((System.currentTimeMillis() - start) / 1000);
        return result;
    }

    /** checks the draw's source bill and rule; the source list's filter is the rule's run condition */
    public static ConvertOperationResult beforeDraw(BeforeDrawArgs args) {
        sourceType(args.getSourceEntityNumber());
        BeforeDrawOpResult result = new BeforeDrawOpResult();
        result.setSourceEntityNumber(args.getSourceEntityNumber());
        ConvertRuleElement rule = null;
        for (ConvertRuleElement candidate : ConvertMetaServiceHelper.loadRules(args.getSourceEntityNumber(), args.getTargetEntityNumber())) {
            if (candidate.getId().equals(args.getRuleId())) {
                rule = candidate;
            }
        }
        if (rule == null) {
            result.setMessage(String.format("没有找到%s到%s的可用转换规则。", args.getSourceEntityNumber(), args.getTargetEntityNumber()));
            return result;
        }
        QFilter runCondition = runCondition(rule);
        if (runCondition != null) {
            result.setDrawFilter(runCondition.toSerializedString());
        }
        result.setSuccess(true);
        return result;
    }

    /** the rows converted from the selected source bills, added to (a copy of) the open target bill, cached unsaved */
    public static ConvertOperationResult draw(DrawArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        result.setSourceEntityNumber(args.getSourceEntityNumber());
        FormView targetView = FormView.findView(args.getTargetPageId());
        if (targetView == null) {
            result.setMessage("目标单页面已关闭。");
            return result;
        }
        MainEntityType targetType = targetView.getModel().getDataEntityType();
        List<DynamicObject> converted = convert(args, targetType, result);
        DynamicObject target = targetView.getModel().getDataEntity().copy();
        EntryProp entry = firstEntry(targetType);
        if (entry != null) {
            DynamicObjectCollection rows = new DynamicObjectCollection(entry.getDynamicCollectionItemPropertyType(), target);
            if (!args.getClearEntrys().contains(entry.getName())) {
                rows.addAll(target.getDynamicObjectCollection(entry.getName()));
            }
            for (DynamicObject bill : converted) {
                rows.addAll(bill.getDynamicObjectCollection(entry.getName()));
            }
            target.set(entry.getName(), rows);
        }
        if (!converted.isEmpty()) {
            recordLinks(java.util.Collections.singletonList(target));
            result.cacheTarget(UUID.randomUUID().toString(), target);
        }
        result.setSuccess(allSucceeded(result));
        return result;
    }

    /** the orgs a target bill with a main org may be created in: all orgs */
    public static GetTargetOptionalOrgsResult getTargetOptionalOrgs(GetTargetOptionalOrgsArgs args) {
        GetTargetOptionalOrgsResult result = new GetTargetOptionalOrgsResult();
        MainEntityType targetType = EntityMetadataCache.getDataEntityType(args.getTargetEntityNumber());
        result.setSuccess(targetType != null);
        String orgField = targetType == null ? null : mainOrgField(targetType);
        result.setHasMainOrg(orgField != null);
        if (orgField != null) {
            for (DynamicObject org : BusinessDataServiceHelper.load(ORG_ENTITY, "id", null)) {
                result.getOrgIds().add(((Number) org.getPkValue()).longValue());
            }
        }
        result.setShowTargetOrgCombo(!result.getOrgIds().isEmpty());
        return result;
    }

    /** frees the source bills that a push or draw locked */
    public static void releasePushMutex(String sourceEntityNumber, Collection<?> srcBillIds) {
        DataMutex mutex = DataMutex.create();
        for (Object pk : srcBillIds) {
            mutex.release(pk.toString(), sourceEntityNumber, MUTEX_OPERATION);
        }
    }

    private static List<DynamicObject> convert(PushArgs args, MainEntityType targetType, ConvertOperationResult result) {
        String source = args.getSourceEntityNumber();
        Map<Object, Set<Object>> selected = selectedBills(args, "true".equals(args.getCustomParams().get("botp_pushByBill")));
        Map<Object, DynamicObject> bills = loadSourceBills(source, selected.keySet());
        MainEntityType sourceType = sourceType(source);
        String billNoField = sourceType instanceof BillEntityType ? ((BillEntityType) sourceType).getBillNo() : null;
        List<ConvertRuleElement> rules = ConvertMetaServiceHelper.loadRules(source, args.getTargetEntityNumber());
        boolean mutex = "true".equals(args.getCustomParams().get("botp_requiredatamutex"));
        List<DynamicObject> targets = new ArrayList<>();
        for (Map.Entry<Object, Set<Object>> selection : selected.entrySet()) {
            Object pk = selection.getKey();
            DynamicObject bill = bills.get(pk);
            String billNo = bill == null || billNoField == null ? String.valueOf(pk) : bill.getString(billNoField);
            String failure = null;
            ConvertRuleElement rule = null;
            if (bill == null) {
                failure = "源单不存在。";
            } else {
                rule = chooseRule(rules, args, bill);
                if (rule == null) {
                    failure = "源单不满足转换规则的启用条件。";
                } else if (mutex && !DataMutex.create().require(pk.toString(), source, MUTEX_OPERATION)) {
                    failure = "源单正被其他转换占用。";
                }
            }
            if (failure != null) {
                result.getBillReports().add(new SourceBillReport(pk, billNo, false, failure));
                continue;
            }
            if (mutex) {
                result.getDataMutexSrcBillIds().add(pk.toString());
            }
            targets.add(map(bill, selection.getValue(), rule, targetType, args.getDefOrgId()));
            result.getBillReports().add(new SourceBillReport(pk, billNo, true, null));
        }
        return targets;
    }

    /** the chosen rule if the bill meets its condition; else the first of the offered rules that it meets */
    private static ConvertRuleElement chooseRule(List<ConvertRuleElement> rules, PushArgs args, DynamicObject bill) {
        for (ConvertRuleElement rule : rules) {
            boolean offered = args.getRuleId() != null ? rule.getId().equals(args.getRuleId())
                    : args.getRuleIds().isEmpty() || args.getRuleIds().contains(rule.getId());
            if (offered && meets(rule, bill)) {
                return rule;
            }
        }
        return null;
    }

    private static boolean meets(ConvertRuleElement rule, DynamicObject bill) {
        QFilter runCondition = runCondition(rule);
        return runCondition == null || runCondition.test(bill);
    }

    /** the rule's run condition as a filter: its rows (field, compare type, value) joined by and; null for none */
    private static QFilter runCondition(ConvertRuleElement rule) {
        CRCondition condition = rule.getRunCondition();
        if (condition == null || condition.getFilterCondition() == null) {
            return null;
        }
        QFilter filter = null;
        for (Map<String, Object> row : condition.getFilterCondition().getFilterRow()) {
            QFilter rowFilter = new QFilter((String) row.get("FieldName"), (String) row.get("CompareType"), row.get("Value"));
            filter = filter == null ? rowFilter : filter.and(rowFilter);
        }
        return filter;
    }

    /** the rule's field map: target field to the source field it takes its value from */
    private static Map<String, String> fieldMap(ConvertRuleElement rule) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (FieldMapItem item : rule.getFieldMapPolicy().getFieldMaps()) {
            if (StringUtils.isNotBlank(item.getSourceFieldKey())) {
                fields.put(item.getTargetFieldKey(), item.getSourceFieldKey());
            }
        }
        return fields;
    }

    private static DynamicObject map(DynamicObject bill, Set<Object> entryPks, ConvertRuleElement rule,
                                     MainEntityType targetType, Long defOrgId) {
        DynamicObject target = new DynamicObject(targetType);
        Map<String, String> fieldMap = fieldMap(rule);
        for (Map.Entry<String, String> field : fieldMap.entrySet()) {
            if (targetType.getProperty(field.getKey()) != null) {
                target.set(field.getKey(), bill.get(field.getValue()));
            }
        }
        EntryProp sourceEntry = firstEntry(bill.getDataEntityType());
        EntryProp targetEntry = firstEntry(targetType);
        if (sourceEntry != null && targetEntry != null) {
            DynamicObjectType rowType = targetEntry.getDynamicCollectionItemPropertyType();
            for (DynamicObject sourceRow : bill.getDynamicObjectCollection(sourceEntry.getName())) {
                if (entryPks != null && !entryPks.contains(sourceRow.getPkValue())) {
                    continue;
                }
                DynamicObject row = target.getDynamicObjectCollection(targetEntry.getName()).addNew();
                ROW_SOURCES.put(row, new kd.bos.entity.botp.runtime.BFRowId(ConvertMetaServiceHelper.loadTableDefine(
                        bill.getDataEntityType().getName(), sourceEntry.getName()), bill.getLong("id"), sourceRow.getLong("id")));
                for (Map.Entry<String, String> field : fieldMap.entrySet()) {
                    if (rowType.getProperty(field.getKey()) != null) {
                        boolean fromRow = sourceRow.getDataEntityType().getProperty(field.getValue()) != null;
                        row.set(field.getKey(), fromRow ? sourceRow.get(field.getValue()) : bill.get(field.getValue()));
                    }
                }
            }
        }
        String orgField = mainOrgField(targetType);
        if (defOrgId != null && orgField != null) {
            target.set(orgField, ((BasedataProp) targetType.getProperty(orgField)).toFieldValue(defOrgId));
        }
        return target;
    }

    /** source bill id to the chosen entry row ids; null for the whole bill */
    private static Map<Object, Set<Object>> selectedBills(PushArgs args, boolean wholeBills) {
        Map<Object, Set<Object>> selected = new LinkedHashMap<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            Object pk = row.getPrimaryKeyValue();
            boolean whole = wholeBills || row.getEntryPrimaryKeyValue() == null
                    || (selected.containsKey(pk) && selected.get(pk) == null);
            if (whole) {
                selected.put(pk, null);
            } else {
                selected.computeIfAbsent(pk, k -> new HashSet<>()).add(row.getEntryPrimaryKeyValue());
            }
        }
        return selected;
    }

    private static Map<Object, DynamicObject> loadSourceBills(String source, Set<Object> pks) {
        return BusinessDataServiceHelper.loadFromCache(pks.toArray(), sourceType(source));
    }

    private static MainEntityType sourceType(String source) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(source);
        if (type == null) {
            throw new KDException(new ErrorCode(PushAndDrawUtil.META_NOT_FOUND, "no metadata: " + source));
        }
        return type;
    }

    private static boolean allSucceeded(ConvertOperationResult result) {
        for (SourceBillReport report : result.getBillReports()) {
            if (!report.isFullSuccess()) {
                return false;
            }
        }
        return !result.getBillReports().isEmpty();
    }

    private static EntryProp firstEntry(DynamicObjectType type) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                return (EntryProp) property;
            }
        }
        return null;
    }

    /** the bill's main org field: a head basedata field of the orgs */
    private static String mainOrgField(MainEntityType type) {
        String field = type instanceof BillEntityType ? ((BillEntityType) type).getMainOrg() : null;
        IDataEntityProperty property = field == null ? null : type.getProperty(field);
        return property instanceof BasedataProp && ORG_ENTITY.equals(((BasedataProp) property).getBaseEntityId()) ? field : null;
    }

    /** the source row of each row that a conversion made, until the row is gone */
    private static final Map<DynamicObject, kd.bos.entity.botp.runtime.BFRowId> ROW_SOURCES =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** gives the target bills and their converted rows their ids and records a link from each converted row to its source row */
    private static void recordLinks(List<DynamicObject> targets) {
        for (DynamicObject target : targets) {
            if (target.getPkValue() == null) {
                target.set("id", kd.bos.servicehelper.DBServiceHelper.genGlobalLongId());
            }
            target.getDataEntityState().setBizChanged(true);
            EntryProp entry = firstEntry(target.getDataEntityType());
            for (DynamicObject row : entry == null ? new ArrayList<DynamicObject>() : target.getDynamicObjectCollection(entry.getName())) {
                kd.bos.entity.botp.runtime.BFRowId source = ROW_SOURCES.remove(row);
                if (source == null) {
                    continue;
                }
                row.set("id", kd.bos.servicehelper.DBServiceHelper.genGlobalLongId());
                row.getDataEntityState().setBizChanged(true);
                BFTrackerServiceHelper.recordLink(new kd.bos.entity.botp.runtime.BFRow(new kd.bos.entity.botp.runtime.BFRowId(
                        ConvertMetaServiceHelper.loadTableDefine(target.getDataEntityType().getName(), entry.getName()),
                        target.getLong("id"), row.getLong("id")), source));
            }
        }
    }

    /** frees the source bills that a push without auto-save kept locked */
    public static void releasePushMutex(String sourceEntityNumber, Set<String> srcBillIds) {
        for (String pk : srcBillIds) {
            DataMutex.create().release(pk, sourceEntityNumber, MUTEX_OPERATION);
        }
    }
}

// Stand-in for the platform: the conversion engine's metadata: the convert rules, kept in memory.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.LinkSetElement;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.metadata.botp.ConvertRuleMetadata;

public class ConvertMetaServiceHelper {
    private static final Map<String, ConvertRuleElement> RULES = new LinkedHashMap<>();

    public static synchronized void saveRule(ConvertRuleElement rule) {
        RULES.put(rule.getId(), rule);
    }

    /** the enabled rules from the source bill to the target bill */
    public static synchronized List<ConvertRuleElement> loadRules(String sourceEntityNumber, String targetEntityNumber) {
        List<ConvertRuleElement> rules = new ArrayList<>();
        for (ConvertRuleElement rule : RULES.values()) {
            if (rule.isEnabled() && rule.getSourceEntityNumber().equals(sourceEntityNumber)
                    && rule.getTargetEntityNumber().equals(targetEntityNumber)) {
                rules.add(rule);
            }
        }
        return rules;
    }

    /** the bills a bill pushes to, or draws from, each with its enabled rules */
    public static synchronized List<ConvertBill> loadConvertBills(String entityNumber, ConvertOpType opType) {
        Map<String, ConvertBill> bills = new LinkedHashMap<>();
        for (ConvertRuleElement rule : RULES.values()) {
            boolean push = opType == ConvertOpType.Push;
            String self = push ? rule.getSourceEntityNumber() : rule.getTargetEntityNumber();
            if (!rule.isEnabled() || !self.equals(entityNumber)) {
                continue;
            }
            String other = push ? rule.getTargetEntityNumber() : rule.getSourceEntityNumber();
            ConvertOpRule opRule = new ConvertOpRule(rule.getId(), rule.getName().getLocaleValue());
            opRule.setVisibled(rule.isVisibled());
            bills.computeIfAbsent(other, ConvertMetaServiceHelper::newConvertBill).getRules().add(opRule);
        }
        return new ArrayList<>(bills.values());
    }

    /** the routes that the rules make, one per source and target bill, with the bills' names */
    public static synchronized List<kd.bos.entity.botp.ConvertPath> loadAllConvertPaths() {
        Map<String, kd.bos.entity.botp.ConvertPath> paths = new LinkedHashMap<>();
        for (ConvertRuleElement rule : RULES.values()) {
            String source = rule.getSourceEntityNumber();
            String target = rule.getTargetEntityNumber();
            paths.computeIfAbsent(source + "->" + target,
                    k -> new kd.bos.entity.botp.ConvertPath(source, billName(source), target, billName(target)));
        }
        return new ArrayList<>(paths.values());
    }

    private static String billName(String number) {
        kd.bos.dataentity.entity.DynamicObject bill = kd.bos.servicehelper.BusinessDataServiceHelper.loadFromCache(new Object[]{number},
                kd.bos.entity.EntityMetadataCache.getDataEntityType("bos_entityobject")).get(number);
        return bill == null ? number : bill.getString("name");
    }

    /** the bill with its name: the caption of its form */
    private static ConvertBill newConvertBill(String entityNumber) {
        ConvertBill bill = new ConvertBill(entityNumber);
        FormConfig config = FormMetadataCache.getFormConfig(entityNumber);
        bill.setEntityName(config == null ? null : config.getCaption().getLocaleValue());
        return bill;
    }

    private static final Map<String, ConvertRuleMetadata> METAS = new LinkedHashMap<>();
    private static final Map<String, LinkSetElement> LINK_SETS = new LinkedHashMap<>();

    /** the rules from the source bill to the target bill as metadata, copies, in the order they were first saved */
    public static synchronized List<ConvertRuleMetadata> loadMetas(String sourceEntityNumber, String targetEntityNumber) {
        List<ConvertRuleMetadata> metas = new ArrayList<>();
        for (ConvertRuleElement rule : RULES.values()) {
            if (rule.getSourceEntityNumber().equals(sourceEntityNumber) && rule.getTargetEntityNumber().equals(targetEntityNumber)) {
                metas.add(loadMeta(rule.getId(), false));
            }
        }
        return metas;
    }

    /** a copy of the rule's metadata; a rule saved only as an element is a rule of its own */
    public static synchronized ConvertRuleMetadata loadMeta(String id, boolean fromCache) {
        ConvertRuleMetadata meta = METAS.get(id);
        if (meta == null) {
            if (!RULES.containsKey(id)) {
                return null;
            }
            meta = new ConvertRuleMetadata();
            meta.setRuleElement(RULES.get(id));
        }
        return meta.copy();
    }

    /** saves a copy of the rule's metadata; the engine runs its element */
    public static synchronized void save(ConvertRuleMetadata meta) {
        ConvertRuleMetadata copy = meta.copy();
        METAS.put(copy.getId(), copy);
        RULES.put(copy.getId(), copy.getRuleElement());
    }

    public static synchronized void delete(String[] ids) {
        for (String id : ids) {
            METAS.remove(id);
            RULES.remove(id);
        }
    }

    /** saves only whether the rule is the default rule */
    public static synchronized void saveDefaultStatus(ConvertRuleMetadata meta) {
        ConvertRuleElement saved = RULES.get(meta.getId());
        if (saved != null) {
            saved.setDefRule(meta.getRuleElement().isDefRule());
        }
    }

    public static synchronized LinkSetElement loadLinkSet(String entityNumber) {
        return LINK_SETS.get(entityNumber);
    }

    public static synchronized void saveLinkSet(String entityNumber, LinkSetElement linkSet) {
        LINK_SETS.put(entityNumber, linkSet);
    }

    private static final Map<Long, kd.bos.entity.botp.runtime.TableDefine> TABLES = new LinkedHashMap<>();

    /** the table of a bill's head (key = the bill's number) or entry; null if the bill has no such entity. Ids are given in the order tables are first asked for */
    public static synchronized kd.bos.entity.botp.runtime.TableDefine loadTableDefine(String entityNumber, String entityKey) {
        for (kd.bos.entity.botp.runtime.TableDefine table : TABLES.values()) {
            if (table.getEntityNumber().equals(entityNumber) && table.getEntityKey().equals(entityKey)) {
                return table;
            }
        }
        kd.bos.entity.MainEntityType type = kd.bos.entity.EntityMetadataCache.getDataEntityType(entityNumber);
        if (type == null || !type.getAllEntities().containsKey(entityKey)) {
            return null;
        }
        Long mainTableId = entityKey.equals(entityNumber) ? null : loadTableDefine(entityNumber, entityNumber).getTableId();
        Long tableId = kd.bos.servicehelper.DBServiceHelper.genGlobalLongId();
        kd.bos.entity.botp.runtime.TableDefine table = new kd.bos.entity.botp.runtime.TableDefine(tableId,
                mainTableId == null ? tableId : mainTableId, entityNumber, entityKey);
        TABLES.put(tableId, table);
        return table;
    }

    public static synchronized kd.bos.entity.botp.runtime.TableDefine loadTableDefine(Long tableId) {
        return TABLES.get(tableId);
    }
}

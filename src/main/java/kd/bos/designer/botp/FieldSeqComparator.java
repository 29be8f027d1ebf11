/*
 * Orders properties by a number fixed at construction. Every field of every entity of the main
 * type is numbered in the iteration order of the entity and field maps, and compare looks those
 * numbers up.
 */
package kd.bos.designer.botp;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

/**
 * 字段按单据上的顺序排列：先单据头，再各单据体，实体内按字段顺序
 */
public class FieldSeqComparator implements Comparator<IDataEntityProperty> {
    private final Map<IDataEntityProperty, Integer> seqs = new HashMap<>();

    public FieldSeqComparator(MainEntityType mainType) {
        int seq = 0;
        for (EntityType entityType : mainType.getAllEntities().values()) {
            for (IDataEntityProperty property : entityType.getFields().values()) {
                seqs.put(property, seq++);
            }
        }
    }

    @Override
    public int compare(IDataEntityProperty o1, IDataEntityProperty o2) {
        // Properties not numbered get Integer.MAX_VALUE, so they sort after all known fields and
        // compare equal to each other.
        return Integer.compare(seqs.getOrDefault(o1, Integer.MAX_VALUE), seqs.getOrDefault(o2, Integer.MAX_VALUE));
    }
}

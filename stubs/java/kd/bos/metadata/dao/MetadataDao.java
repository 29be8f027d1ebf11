// Stand-in for the platform: the metadata store: entity designs kept in memory by id.
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.EntityMetadata;

public class MetadataDao {
    private static final Map<String, EntityMetadata> METAS = new HashMap<>();

    public static synchronized void save(EntityMetadata metadata) {
        METAS.put(metadata.getId(), metadata);
    }

    public static synchronized Object readMeta(String id, MetaCategory category) {
        return category == MetaCategory.Entity ? METAS.get(id) : null;
    }

    /** the original that an extension extends, through all its parents; blank for an original */
    public static synchronized String getMasterId(String id) {
        EntityMetadata metadata = METAS.get(id);
        if (metadata == null || StringUtils.isBlank(metadata.getParentId())) {
            return "";
        }
        String masterId = getMasterId(metadata.getParentId());
        return StringUtils.isBlank(masterId) ? metadata.getParentId() : masterId;
    }

    /** the number of a design: the key of its head entity */
    public static synchronized String getNumberById(String id) {
        EntityMetadata metadata = METAS.get(id);
        return metadata == null ? null : metadata.getRootEntity().getKey();
    }
}

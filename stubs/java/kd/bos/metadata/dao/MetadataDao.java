// Stand-in for the platform: reads design metadata: ids and numbers from the metadata tables, a form's controls from its definition, entity designs kept in memory by id.
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.mvc.FormDefinition;

public class MetadataDao {
    public static String getIdByNumber(String number, MetaCategory category) {
        return DB.query(DBRoute.meta, "select fid from " + table(category) + " where fnumber = ?", new Object[]{number},
                rs -> rs.next() ? rs.getString(1) : null);
    }

    /** the form's runtime metadata: its controls as its definition declares them */
    public static Object readRuntimeMeta(String id, MetaCategory category) {
        String number = DB.query(DBRoute.meta, "select fnumber from " + table(category) + " where fid = ?", new Object[]{id},
                rs -> rs.next() ? rs.getString(1) : null);
        FormDefinition definition = number == null ? null : FormDefinition.load(number);
        if (definition == null) {
            return null;
        }
        FormMetadata metadata = new FormMetadata();
        int index = 0;
        for (Map.Entry<String, String> control : definition.getControlKinds().entrySet()) {
            if ("attachmentpanel".equals(control.getValue())) {
                JsonNode node = definition.getControl(control.getKey());
                AttachmentPanelAp ap = new AttachmentPanelAp();
                ap.setKey(control.getKey());
                ap.setName(new LocaleString(node.path("caption").asText(control.getKey())));
                ap.setParentId(node.hasNonNull("parent") ? node.path("parent").asText() : null);
                ap.setIndex(index);
                metadata.getItems().add(ap);
            }
            index++;
        }
        return metadata;
    }

    private static String table(MetaCategory category) {
        return category == MetaCategory.Form ? "t_meta_formdesign" : "t_meta_entitydesign";
    }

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

    /** the number of an entity design: the key of its head entity */
    public static synchronized String getNumberById(String id) {
        EntityMetadata metadata = METAS.get(id);
        return metadata == null ? null : metadata.getRootEntity().getKey();
    }
}

// Stand-in for the platform: builds an entity design from its items as the designer holds them (maps with "_Type_", "Id", "Key", "Name", ...).
package kd.bos.metadata.dao;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.LinkSet;
import kd.bos.metadata.entity.LinkSetItem;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;

public class EntityMetadataUtil {
    @SuppressWarnings("unchecked")
    public static EntityMetadata getEntityMetadata(List<Map<String, Object>> items) {
        EntityMetadata metadata = new EntityMetadata();
        for (Map<String, Object> map : items) {
            EntityItem<?> item = newItem((String) map.get("_Type_"));
            item.setId((String) map.get("Id"));
            item.setKey((String) map.get("Key"));
            Object name = map.get("Name");
            item.setName(name instanceof Map ? toLocaleString((Map<String, String>) name) : new LocaleString((String) name));
            item.setParentId((String) map.get("ParentId"));
            if (item instanceof Entity) {
                ((Entity<?, ?>) item).setTableName((String) map.get("TableName"));
            }
            if (item instanceof MainEntity) {
                MainEntity root = (MainEntity) item;
                root.setPkId(map.containsKey("PkId") ? (String) map.get("PkId") : root.getId());
                root.setLinkSet(toLinkSet((Map<String, Object>) map.get("LinkSet")));
                metadata.setId(root.getId());
                metadata.setModelType((String) map.get("ModelType"));
                metadata.setBizappId((String) map.get("BizappId"));
            }
            metadata.getItems().add(item);
        }
        return metadata;
    }

    private static EntityItem<?> newItem(String type) {
        switch (type == null ? "" : type) {
            case "MainEntity":
                return new MainEntity();
            case "EntryEntity":
                return new EntryEntity();
            case "SubEntryEntity":
                return new SubEntryEntity();
            case "DecimalField":
                return new DecimalField();
            case "IntegerField":
                return new IntegerField();
            case "BigIntField":
                return new BigIntField();
            default:
                return new Field();
        }
    }

    private static LocaleString toLocaleString(Map<String, String> values) {
        LocaleString name = new LocaleString();
        name.putAll(values);
        return name;
    }

    @SuppressWarnings("unchecked")
    private static LinkSet toLinkSet(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        LinkSet linkSet = new LinkSet();
        List<Map<String, Object>> items = (List<Map<String, Object>>) map.get("Items");
        for (Map<String, Object> item : items == null ? java.util.Collections.<Map<String, Object>>emptyList() : items) {
            linkSet.getItems().add(new LinkSetItem((String) item.get("ParentEntityId"), (String) item.get("TableName"),
                    (String) item.get("CtrlFldIds")));
        }
        return linkSet;
    }
}

// Stand-in for the platform: the filter columns of an entity: one for each field of its entities.
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

public class FormTreeBuilder {
    public static List<Map<String, Object>> buildFilterColumns(MainEntityType mainType, FilterFieldBuildOption option) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (EntityType entity : mainType.getAllEntities().values()) {
            for (IDataEntityProperty field : entity.getFields().values()) {
                Map<String, Object> column = new LinkedHashMap<>();
                column.put("fieldName", field.getName());
                column.put("caption", field.getDisplayName() == null ? field.getName() : field.getDisplayName().toString());
                column.put("entity", entity.getName());
                columns.add(column);
            }
        }
        return columns;
    }
}

package kd.bos.designer.botp;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;

/**
 * 解析单据实体：字段是否可参与转换，字段的完整标题
 */
public class EntityParseHelper {

    /**
     * 字段是单据某个实体（单据头、单据体）上的字段，才可作为转换的字段
     */
    public static boolean isSupportConvField(MainEntityType mainType, IDataEntityProperty property) {
        if (!(property instanceof FieldProp)) {
            return false;
        }
        DynamicObjectType parent = ((FieldProp) property).getParent();
        return parent != null && mainType.getAllEntities().get(parent.getName()) == parent;
    }

    /**
     * 字段的完整标题：单据头字段为字段标题，单据体字段为"单据体标题.字段标题"
     */
    public static String buildPropFullCaption(IDataEntityProperty property) {
        DynamicProperty field = (DynamicProperty) property;
        String caption = field.getDisplayName() == null ? field.getName() : field.getDisplayName().toString();
        DynamicObjectType parent = field.getParent();
        if (parent instanceof MainEntityType || !(parent instanceof EntityType)) {
            return caption;
        }
        EntityType entity = (EntityType) parent;
        return (entity.getDisplayName() == null ? entity.getName() : entity.getDisplayName().toString()) + "." + caption;
    }

    /**
     * 按字段标识取单据上的字段，返回其完整标题；没有此字段时返回标识本身
     */
    public static String buildPropFullCaption(MainEntityType mainType, String propName) {
        for (EntityType entityType : mainType.getAllEntities().values()) {
            IDataEntityProperty property = entityType.getFields().get(propName);
            if (property != null) {
                return buildPropFullCaption(property);
            }
        }
        return propName;
    }
}

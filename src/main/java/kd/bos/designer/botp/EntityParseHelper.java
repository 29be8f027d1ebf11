/*
 * Works out which properties of a bill may take part in conversion, what full caption a field
 * shows, and which field tree a picker offers. isSupportConvField accepts only fields whose parent
 * is one of the bill's own entity types, and isSupportAutoBatch narrows that further.
 * buildBillTreeNodes lists each allowed entity with its fields, captioned through
 * buildPropFullCaption. Both caption paths fall back to the plain name when a display name is
 * null.
 */
package kd.bos.designer.botp;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.tree.TreeNode;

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
        // The identity check (==) requires the very entity type registered in the bill under that
        // name; another type object with the same name does not count.
        return parent != null && mainType.getAllEntities().get(parent.getName()) == parent;
    }

    /**
     * 字段的完整标题：单据头字段为字段标题，单据体字段为"单据体标题.字段标题"
     */
    public static String buildPropFullCaption(IDataEntityProperty property) {
        DynamicProperty field = (DynamicProperty) property;
        String caption = field.getDisplayName() == null ? field.getName() : field.getDisplayName().toString();
        DynamicObjectType parent = field.getParent();
        // Head fields and fields whose parent is not an EntityType keep the bare caption, and only
        // entry fields get a prefix. An entry captioned "Detail" with a field "Qty" gives
        // "Detail.Qty".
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
        // The first entity holding a field of that name wins, and an unknown name comes back
        // unchanged.
        for (EntityType entityType : mainType.getAllEntities().values()) {
            IDataEntityProperty property = entityType.getFields().get(propName);
            if (property != null) {
                return buildPropFullCaption(property);
            }
        }
        return propName;
    }

    /**
     * 可自动匹配的字段：可转换，且不是附件、图片
     */
    public static boolean isSupportAutoBatch(MainEntityType mainType, DynamicProperty property) {
        return isSupportConvField(mainType, property) && !(property instanceof AttachmentProp)
                && !(property instanceof PictureProp);
    }

    /**
     * 单据的字段树：单据节点（标识 "0"）下按实体列出字段（节点标识为字段标识），按参数限定实体、排除禁止的字段类型与界面不可见字段，
     * 有目标字段时只列出与之同类的字段；需要时在各实体下加上主键
     */
    public static TreeNode buildBillTreeNodes(BillTreeBuildParameter parameter) {
        MainEntityType mainType = parameter.getMainType();
        TreeNode billNode = newNode("0", "", captionOf(mainType));
        for (EntityType entityType : mainType.getAllEntities().values()) {
            // An empty selection means every entity is listed.
            if (!parameter.getSelectedEntity().isEmpty() && !parameter.getSelectedEntity().contains(entityType.getName())) {
                continue;
            }
            // Entity nodes, sub-entries included, all hang directly under the bill node "0", not
            // under their parent entry.
            TreeNode entityNode = newNode(entityType.getName(), billNode.getId(), captionOf(entityType));
            if (parameter.isIncludePKField()) {
                // The main entity's key is "id", while an entry's key is prefixed by its name, as
                // "entryentity.id".
                String pkKey = entityType == mainType ? "id" : entityType.getName() + ".id";
                entityNode.addChild(newNode(pkKey, entityNode.getId(), captionOf(entityType) + ".id"));
            }
            for (IDataEntityProperty property : entityType.getFields().values()) {
                if (isForbidden(parameter, property) || parameter.isFormDisVisitField(property)) {
                    continue;
                }
                entityNode.addChild(newNode(property.getName(), entityNode.getId(), buildPropFullCaption(property)));
            }
            billNode.addChild(entityNode);
        }
        return billNode;
    }

    private static boolean isForbidden(BillTreeBuildParameter parameter, IDataEntityProperty property) {
        for (Class<?> type : parameter.getForbidClassTypes()) {
            if (type.isInstance(property)) {
                return true;
            }
        }
        IDataEntityProperty target = parameter.getTargetProperty();
        // Compares exact classes, so with a target property set, a property of any other class, a
        // subclass included, is left out.
        return target != null && target.getClass() != property.getClass();
    }

    private static TreeNode newNode(String id, String parentId, String text) {
        TreeNode node = new TreeNode();
        node.setId(id);
        node.setParentid(parentId);
        node.setText(text);
        return node;
    }

    private static String captionOf(EntityType entityType) {
        return entityType.getDisplayName() == null ? entityType.getName() : entityType.getDisplayName().toString();
    }
}

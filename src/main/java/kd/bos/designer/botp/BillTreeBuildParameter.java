/*
 * Holds the options for building a bill field tree: the main entity type, the entity keys to limit
 * the tree to, an optional target property, two lists of forbidden field classes and a flag for
 * the primary key field. The object only holds values. The two forbid lists have no setter and are
 * filled by adding to the lists that their getters return.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;

/**
 * 构建单据字段树的参数：单据的主实体，限定的实体，目标字段（只列出与之同类的字段），禁止的字段类型，是否包含主键
 */
public class BillTreeBuildParameter {
    private final MainEntityType mainType;
    /**
     * An empty set means no limit; see getSelectedEntity.
     */
    private final Set<String> selectedEntity = new HashSet<>();
    private final IDataEntityProperty targetProperty;
    private final List<Class<?>> forbidClassTypes = new ArrayList<>();
    private final List<Class<?>> forbidRefPropFieldTypes = new ArrayList<>();
    /**
     * Stays false until setIncludePKField is called.
     */
    private boolean includePKField;

    public BillTreeBuildParameter(MainEntityType mainType) {
        // The one-argument form leaves the entity set empty, so all entities are listed, and
        // leaves the target property null.
        this(mainType, null, null);
    }

    public BillTreeBuildParameter(MainEntityType mainType, Set<String> selectedEntity, IDataEntityProperty targetProperty) {
        this.mainType = mainType;
        if (selectedEntity != null) {
            // The caller's set is copied, so later changes to it do not reach this object; a null
            // set leaves it empty.
            this.selectedEntity.addAll(selectedEntity);
        }
        this.targetProperty = targetProperty;
    }

    public MainEntityType getMainType() {
        return mainType;
    }

    /** 只列出这些实体的字段；为空时列出全部实体 */
    public Set<String> getSelectedEntity() {
        return selectedEntity;
    }

    public IDataEntityProperty getTargetProperty() {
        return targetProperty;
    }

    public List<Class<?>> getForbidClassTypes() {
        return forbidClassTypes;
    }

    /** 引用属性（基础资料的属性）不可展开的字段类型 */
    public List<Class<?>> getForbidRefPropFieldTypes() {
        return forbidRefPropFieldTypes;
    }

    public boolean isIncludePKField() {
        return includePKField;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }

    /**
     * 字段在单据界面上不可见，不供选择
     */
    public boolean isFormDisVisitField(IDataEntityProperty property) {
        // Only FieldProp instances can count as hidden; any other property type returns false.
        return property instanceof FieldProp && !((FieldProp) property).isVisible();
    }
}

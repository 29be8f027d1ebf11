package kd.bos.designer.botp;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;

/**
 * 构建单据字段树的参数：单据的主实体，及界面上不可访问的字段
 */
public class BillTreeBuildParameter {
    private final MainEntityType mainType;

    public BillTreeBuildParameter(MainEntityType mainType) {
        this.mainType = mainType;
    }

    public MainEntityType getMainType() {
        return mainType;
    }

    /**
     * 字段在单据界面上不可见，不供选择
     */
    public boolean isFormDisVisitField(IDataEntityProperty property) {
        return property instanceof FieldProp && !((FieldProp) property).isVisible();
    }
}

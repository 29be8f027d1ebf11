// Stand-in for the platform: the data model of a bill; push shows another data entity in it.
package kd.bos.mvc;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IBillModel;

public class BillModel extends DataModel implements IBillModel {
    public BillModel(MainEntityType type) {
        super(type);
    }

    public void push(DynamicObject dataEntity) {
        for (IDataEntityProperty property : getDataEntityType().getProperties()) {
            getDataEntity().set(property.getName(), dataEntity.get(property.getName()));
        }
    }
}

// Stand-in for the platform: the data model of a bill.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IBillModel extends IDataModel {
    /** shows the given data entity in the bill */
    void push(DynamicObject dataEntity);
}

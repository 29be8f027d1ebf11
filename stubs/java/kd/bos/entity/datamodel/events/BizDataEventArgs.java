// Stand-in for the platform: a form is about to make its new data: a plug-in may give the data entity instead.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class BizDataEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private transient Object dataEntity;
    private boolean fireAfterCreateNewData = true;

    public BizDataEventArgs(Object source) {
        super(source);
    }

    public Object getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(Object dataEntity) {
        this.dataEntity = dataEntity;
    }

    public boolean isFireAfterCreateNewData() {
        return fireAfterCreateNewData;
    }

    public void setFireAfterCreateNewData(boolean fireAfterCreateNewData) {
        this.fireAfterCreateNewData = fireAfterCreateNewData;
    }
}

// Stand-in for the platform: what has happened to a data entity: changed by a business step, changed by a conversion.
package kd.bos.dataentity.entity;

public class DataEntityState {
    private boolean bizChanged;
    private boolean pushChanged;

    public boolean isBizChanged() {
        return bizChanged;
    }

    public void setBizChanged(boolean bizChanged) {
        this.bizChanged = bizChanged;
    }

    public void setPushChanged(boolean pushChanged) {
        this.pushChanged = pushChanged;
    }
}

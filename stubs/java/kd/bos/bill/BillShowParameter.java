// Stand-in for the platform: what a bill is opened with: the id of the saved bill to show, if any.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    private String cachePageId;
    private OperationStatus status = OperationStatus.ADDNEW;

    /** the cache page id of the unsaved converted bill to show */
    public String getCachePageId() {
        return cachePageId;
    }

    public void setCachePageId(String cachePageId) {
        this.cachePageId = cachePageId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }
}

// Stand-in for the platform: one bill-type mapping row of a convert rule.
package kd.bos.entity.botp;

public class BillTypeMapItem {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private int seq;

    private String sourceType;

    private long sourceBillTypeId;

    private String sourceBillTypeName;

    private String pushType;

    private long targetBillTypeId;

    private String targetBillTypeName;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public long getSourceBillTypeId() {
        return sourceBillTypeId;
    }

    public void setSourceBillTypeId(long sourceBillTypeId) {
        this.sourceBillTypeId = sourceBillTypeId;
    }

    public String getSourceBillTypeName() {
        return sourceBillTypeName;
    }

    public void setSourceBillTypeName(String sourceBillTypeName) {
        this.sourceBillTypeName = sourceBillTypeName;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public long getTargetBillTypeId() {
        return targetBillTypeId;
    }

    public void setTargetBillTypeId(long targetBillTypeId) {
        this.targetBillTypeId = targetBillTypeId;
    }

    public String getTargetBillTypeName() {
        return targetBillTypeName;
    }

    public void setTargetBillTypeName(String targetBillTypeName) {
        this.targetBillTypeName = targetBillTypeName;
    }

    /** the mapping as the designer's grid describes it */
    @Override
    public String toString() {
        return (sourceBillTypeName == null ? sourceType : sourceBillTypeName) + " -> "
                + (targetBillTypeName == null ? String.valueOf(targetBillTypeId) : targetBillTypeName);
    }
}

// Stand-in for the platform: one target field's mapping in a convert rule.
package kd.bos.entity.botp;

public class FieldMapItem {
    private String targetFieldKey;

    public String getTargetFieldKey() {
        return targetFieldKey;
    }

    public void setTargetFieldKey(String targetFieldKey) {
        this.targetFieldKey = targetFieldKey;
    }
}

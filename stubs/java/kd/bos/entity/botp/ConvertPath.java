// Stand-in for the platform: a convert route: a source bill and a target bill that a rule joins.
package kd.bos.entity.botp;

public class ConvertPath {
    private final String sourceEntityNumber;
    private final String sourceEntityName;
    private final String targetEntityNumber;
    private final String targetEntityName;

    public ConvertPath(String sourceEntityNumber, String sourceEntityName, String targetEntityNumber, String targetEntityName) {
        this.sourceEntityNumber = sourceEntityNumber;
        this.sourceEntityName = sourceEntityName;
        this.targetEntityNumber = targetEntityNumber;
        this.targetEntityName = targetEntityName;
    }

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public String getSourceEntityName() {
        return sourceEntityName;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public String getTargetEntityName() {
        return targetEntityName;
    }
}

// Stand-in for the platform: where a check is made: the checked object and its description.
package kd.bos.entity.botp;

public class CheckPoint {
    private final Object target;
    private final String description;

    public CheckPoint(Object target, String description) {
        this.target = target;
        this.description = description == null ? "" : description;
    }

    public String getDescription() {
        return description;
    }
}

// Stand-in for the platform: where a check is made: its description.
package kd.bos.entity.botp;

public class CheckPoint {
    private final String description;

    public CheckPoint(Object target, String description) {
        this.description = description == null ? "" : description;
    }

    public String getDescription() {
        return description;
    }
}

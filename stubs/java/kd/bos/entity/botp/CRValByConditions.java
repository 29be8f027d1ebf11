// Stand-in for the platform: a value chosen by conditions in a convert rule, with its description.
package kd.bos.entity.botp;

public class CRValByConditions {
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

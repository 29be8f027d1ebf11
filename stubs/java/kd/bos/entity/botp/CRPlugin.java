// Stand-in for the platform: a plug-in registered on a convert rule.
package kd.bos.entity.botp;

public class CRPlugin {
    private String className;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}

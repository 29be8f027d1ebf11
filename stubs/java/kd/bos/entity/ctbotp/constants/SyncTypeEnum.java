// Stand-in for the platform: the directions of a cross-tenant sync.
package kd.bos.entity.ctbotp.constants;

public enum SyncTypeEnum {
    FORWARD("forward");

    private final String value;

    SyncTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

// Stand-in for the platform: the kinds of metadata log entries.
package kd.bos.metadata.dao;

public enum MetaLogType {
    BotpInit(1), BotpSave(2);

    private final int value;

    MetaLogType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

// Stand-in for the platform: how source rows are grouped into target bills or rows.
package kd.bos.entity.botp;

public enum GroupByMode {
    OneToOne(0),
    ManyToOne(1),
    GroupByField(2);

    private final int value;

    GroupByMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static GroupByMode valueOf(int value) {
        for (GroupByMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        throw new IllegalArgumentException("GroupByMode " + value);
    }
}

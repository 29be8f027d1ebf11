// Stand-in for the platform: how a target field sums the source rows merged into one row.
package kd.bos.entity.botp;

public enum FieldSumType {
    First(0),
    Sum(1),
    Max(2),
    Min(3);

    private final int value;

    FieldSumType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static FieldSumType valueOf(int value) {
        for (FieldSumType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        throw new IllegalArgumentException("FieldSumType " + value);
    }
}

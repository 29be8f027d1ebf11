// Stand-in for the platform: how a target field gets its value.
package kd.bos.entity.botp;

public enum FieldConvertType {
    SourceField(0),
    Formula(1),
    ByCondition(2),
    CONSTANT(3);

    private final int value;

    FieldConvertType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static FieldConvertType valueOf(int value) {
        for (FieldConvertType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        throw new IllegalArgumentException("FieldConvertType " + value);
    }
}

// Stand-in for the platform: the extension-control models, each with its type number.
package kd.bos.entity.botp.extcontrol.enums;

public enum ExtControlModelEnum {
    BASE_INFO(1), LINK_ENTRY(2), FIELD_MAPING(3), BILLTYPE_MAPING(4), ATTACHMENT_MAPPING(5), BILL_GROUP(6),
    DATA_RANGE(7), BUSINESS_RULE(8), EXTEND_PLUGIN(9), ADVANCED_OPTION(10), ADVDATA_RANGE(11),
    BASE_INFO_WB(21), REWRITE_FORMULA_WB(22), BUSINESS_RULE_WB(23), CLOSE_SOURCE_WB(24), EXCESS_CHECK_WB(25);

    private final int type;

    ExtControlModelEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

// Stand-in for the platform: how a bill's mobile F7 list shows its rows.
package kd.bos.entity.param;

import java.util.Map;

public class MobileListF7Config {
    private final String primaryField;
    private final String secondField;
    private final String iconField;
    private final boolean showModal;
    private final int pageRow;

    public MobileListF7Config(Map<?, ?> values) {
        this.primaryField = (String) values.get("primaryField");
        this.secondField = (String) values.get("secondField");
        this.iconField = (String) values.get("iconField");
        this.showModal = Boolean.TRUE.equals(values.get("showModal"));
        this.pageRow = values.get("pageRow") == null ? 0 : ((Number) values.get("pageRow")).intValue();
    }

    public String getPrimaryField() {
        return primaryField;
    }

    public String getSecondField() {
        return secondField;
    }

    public String getIconField() {
        return iconField;
    }

    public boolean isShowModal() {
        return showModal;
    }

    public int getPageRow() {
        return pageRow;
    }
}

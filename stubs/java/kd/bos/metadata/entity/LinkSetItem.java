// Stand-in for the platform: one linked entity of a link set: its parent entity, link table and control fields.
package kd.bos.metadata.entity;

public class LinkSetItem {
    private final String parentEntityId;
    private final String tableName;
    private final String ctrlFldIds;

    public LinkSetItem(String parentEntityId, String tableName, String ctrlFldIds) {
        this.parentEntityId = parentEntityId;
        this.tableName = tableName;
        this.ctrlFldIds = ctrlFldIds;
    }

    public String getParentEntityId() {
        return parentEntityId;
    }

    public String getTableName() {
        return tableName;
    }

    public String getCtrlFldIds() {
        return ctrlFldIds;
    }
}

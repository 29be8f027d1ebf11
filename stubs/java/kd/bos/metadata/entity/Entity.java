// Stand-in for the platform: the design of an entity (the head or an entry) and its table.
package kd.bos.metadata.entity;

public class Entity<T, F> extends EntityItem<T> {
    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}

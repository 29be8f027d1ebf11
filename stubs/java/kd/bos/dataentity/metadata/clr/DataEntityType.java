// Stand-in for the platform: the data entity type of a Java class, named by the class.
package kd.bos.dataentity.metadata.clr;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityType implements IDataEntityType {
    private final String name;

    private DataEntityType(Class<?> type) {
        this.name = type.getSimpleName();
    }

    public static DataEntityType getDataEntityType(Class<?> type) {
        return new DataEntityType(type);
    }

    public String getName() {
        return name;
    }
}

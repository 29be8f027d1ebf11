// Stand-in for the platform: the data entity type of a Java class: its bean properties.
package kd.bos.dataentity.metadata.clr;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityType implements IDataEntityType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    private DataEntityType(Class<?> type) throws IntrospectionException {
        this.name = type.getSimpleName();
        for (PropertyDescriptor descriptor : Introspector.getBeanInfo(type, Object.class).getPropertyDescriptors()) {
            DynamicProperty property = new DynamicProperty();
            property.setName(descriptor.getName());
            properties.add(property);
        }
    }

    public static DataEntityType getDataEntityType(Class<?> type) {
        try {
            return new DataEntityType(type);
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }

    public String getName() {
        return name;
    }
}

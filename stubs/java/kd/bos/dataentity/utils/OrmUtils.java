// Stand-in for the platform: the data entity type of a Java class: its bean properties.
package kd.bos.dataentity.utils;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class OrmUtils {
    public static IDataEntityType getDataEntityType(Class<?> type) {
        DynamicObjectType entityType = new DynamicObjectType(type.getSimpleName());
        try {
            for (PropertyDescriptor descriptor : Introspector.getBeanInfo(type, Object.class).getPropertyDescriptors()) {
                DynamicProperty property = new DynamicProperty();
                property.setName(descriptor.getName());
                entityType.addProperty(property);
            }
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
        return entityType;
    }
}

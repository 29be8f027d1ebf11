// Stand-in for the platform: a field that refers to one basedata object, kept as that object; "<name>_id" reads its id.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BasedataProp extends FieldProp {
    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public DynamicObjectType getComplexType() {
        return EntityMetadataCache.getDataEntityType(baseEntityId);
    }

    @Override
    public Object toFieldValue(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        return BusinessDataServiceHelper.loadFromCache(new Object[]{value}, getComplexType()).get(value);
    }
}

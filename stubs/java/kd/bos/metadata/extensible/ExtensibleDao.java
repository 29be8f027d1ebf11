// Stand-in for the platform: the extension locks set on the properties of a design, and what an extension inherits from its parent.
package kd.bos.metadata.extensible;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IPageCache;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;

public class ExtensibleDao {
    private static final Map<String, ExtLockTypeEnum> LOCKS = new HashMap<>();

    /** locks a property of an item (by its pk id) for the extensions */
    public static synchronized void setExtLockType(String itemType, String pkId, String propertyName, ExtLockTypeEnum lockType) {
        LOCKS.put(itemType + "@" + pkId + "@" + propertyName, lockType);
    }

    /** the lock on a property of an item of an extension; an original is never locked */
    public static synchronized ExtLockTypeEnum getExtLockType(EntityMetadata metadata, String itemType, String modelType,
                                                              String pkId, String propertyName) {
        if (StringUtils.isBlank(metadata.getParentId())) {
            return ExtLockTypeEnum.nolock;
        }
        return LOCKS.getOrDefault(itemType + "@" + pkId + "@" + propertyName, ExtLockTypeEnum.nolock);
    }

    /** the value of a head-entity property in the parent design, passed through the reader; an empty set if there is none */
    public static Object getBasePropIds(IPageCache pageCache, MetaCategory category, String id, String parentId,
                                        String propertyName, boolean fromCache, Function<Object, Object> reader) {
        Object parent = StringUtils.isBlank(parentId) ? null : MetadataDao.readMeta(parentId, category);
        if (!(parent instanceof EntityMetadata)) {
            return new HashSet<String>();
        }
        MainEntity root = ((EntityMetadata) parent).getRootEntity();
        try {
            Object value = root.getClass().getMethod("get" + propertyName).invoke(root);
            return value == null ? new HashSet<String>() : reader.apply(value);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalArgumentException("no property " + propertyName, e);
        }
    }
}

// Stand-in for the platform: the design of an entity: its items, model type, app and, for an extension, its parent.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class EntityMetadata {
    private String id;
    private String parentId;
    private String modelType;
    private String bizappId;
    private final List<EntityItem<?>> items = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** the metadata this one extends; blank for an original */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }

    public MainEntity getRootEntity() {
        for (EntityItem<?> item : items) {
            if (item instanceof MainEntity) {
                return (MainEntity) item;
            }
        }
        return null;
    }

    public EntityItem<?> getItemById(String itemId) {
        for (EntityItem<?> item : items) {
            if (item.getId().equals(itemId)) {
                return item;
            }
        }
        return null;
    }
}

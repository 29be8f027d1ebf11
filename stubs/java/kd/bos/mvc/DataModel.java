// Stand-in for the platform: the data model of a form; setting a value fires propertyChanged to its listeners.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;

public class DataModel implements IDataModel {
    private final MainEntityType type;
    private final DynamicObject dataEntity;
    private final List<IDataModelChangeListener> listeners = new ArrayList<>();

    public DataModel(MainEntityType type) {
        this.type = type;
        this.dataEntity = new DynamicObject(type);
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void addDataModelChangeListener(IDataModelChangeListener listener) {
        listeners.add(listener);
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    public Object getValue(String key, int row) {
        DynamicObject rowData = rowOf(key, row);
        return rowData == null ? null : rowData.get(key);
    }

    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    public void setValue(String key, Object value, int row) {
        DynamicObject target = rowOf(key, row);
        IDataEntityProperty property = target.getDataEntityType().getProperty(key);
        Object newValue = property instanceof FieldProp ? ((FieldProp) property).toFieldValue(value) : value;
        Object oldValue = target.get(key);
        target.set(key, newValue);
        if (!initializing && !Objects.equals(oldValue, newValue)) {
            PropertyChangedArgs args = new PropertyChangedArgs(property,
                    new ChangeData[]{new ChangeData(row < 0 ? 0 : row, target, oldValue, newValue)});
            for (IDataModelChangeListener listener : new ArrayList<>(listeners)) {
                listener.propertyChanged(args);
            }
        }
    }

    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        // Adds the row without telling any listener, unlike the platform's model, which raises
        // afterAddRow to its change listeners.
        rows.addNew().set("seq", rows.size());
        return rows.size() - 1;
    }

    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        int[] rows = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    /** the head data entity for a head field, or the row of the entry that holds the field */
    private DynamicObject rowOf(String key, int row) {
        if (type.getProperty(key) != null) {
            return dataEntity;
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp
                    && ((EntryProp) property).getDynamicCollectionItemPropertyType().getProperty(key) != null) {
                DynamicObjectCollection rows = getEntryEntity(property.getName());
                int index = row < 0 ? getEntryCurrentRowIndex(property.getName()) : row;
                return index >= 0 && index < rows.size() ? rows.get(index) : null;
            }
        }
        throw new IllegalArgumentException("no field " + key + " on " + type.getName());
    }

    private final java.util.Map<String, Integer> currentRows = new java.util.HashMap<>();

    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    /** the field of the head or of an entry row with this key, null if the form has none */
    public IDataEntityProperty getProperty(String key) {
        if (type.getProperty(key) != null) {
            return type.getProperty(key);
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp
                    && ((EntryProp) property).getDynamicCollectionItemPropertyType().getProperty(key) != null) {
                return ((EntryProp) property).getDynamicCollectionItemPropertyType().getProperty(key);
            }
        }
        return null;
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }


    private boolean dataChanged;

    public void updateCache() {
        // nothing to cache: the stand-in keeps the model in memory
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    /** sets a field by the id of its value; a field that plug-ins add at run time is kept on the head */
    public void setItemValueByID(String key, Object id) {
        if (getProperty(key) != null) {
            setValue(key, id);
        } else {
            dataEntity.set(key, id);
        }
    }
    private boolean initializing;

    /** from here to endInit, values are set without firing propertyChanged */
    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    public void deleteEntryRow(String entryKey, int row) {
        deleteEntryRows(entryKey, new int[]{row});
    }

    /** deletes the rows and numbers the rest again */
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < entry.size()) {
                entry.remove(sorted[i]);
            }
        }
        for (int i = 0; i < entry.size(); i++) {
            entry.get(i).set("seq", i + 1);
        }
    }

    /** the model shows the given data entity's values */
    public void useDataEntity(DynamicObject data) {
        for (IDataEntityProperty property : type.getProperties()) {
            dataEntity.set(property.getName(), data.get(property.getName()));
        }
    }

}

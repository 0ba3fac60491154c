// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.host.DataStore;

/**
 * The data model of one view. Entry fields are read and written on a row of their entry (its
 * current row when none is given); a reference field set with an id gets the referred record.
 */
public abstract class AbstractFormDataModel {
    private final Map<String, String> entryOfField;
    private final Map<String, String> referredEntity;
    private final Consumer<PropertyChangedArgs> listener;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject dataEntity;
    private boolean dataChanged;
    private int initDepth;
    private int changeCount;

    protected AbstractFormDataModel(Map<String, String> entryOfField, Map<String, String> referredEntity,
            Consumer<PropertyChangedArgs> listener) {
        this.entryOfField = entryOfField;
        this.referredEntity = referredEntity;
        this.listener = listener;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * The includeEntry flag is ignored in this stub: it returns the same entity as
     * getDataEntity(), with only the entry rows it already holds, whereas the platform uses true
     * to have the entry rows included in the returned data entity.
     */
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public String getEntryName(String field) {
        return entryOfField.get(field);
    }

    private DynamicObject target(String key, int row) {
        String entry = entryOfField.get(key);
        if (entry == null) {
            return dataEntity;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        int index = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        return index < rows.size() ? rows.get(index) : null;
    }

    public Object getValue(String key) {
        return getValue(key, -1);
    }

    public Object getValue(String key, int row) {
        DynamicObject target = target(key, row);
        return target == null ? null : target.get(key);
    }

    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    public void setValue(String key, Object value, int row) {
        String entity = referredEntity.get(key);
        if (entity != null && value != null && !(value instanceof DynamicObject)) {
            value = DataStore.load(value, entity);
        }
        DynamicObject target = target(key, row);
        Object old = target.get(key);
        target.set(key, value);
        changeCount++;
        if (Objects.equals(old, value)) {
            return;
        }
        dataChanged = true;
        if (initDepth == 0) {
            String entry = entryOfField.get(key);
            int index = entry == null ? 0 : row < 0 ? getEntryCurrentRowIndex(entry) : row;
            listener.accept(new PropertyChangedArgs(() -> key, new ChangeData[]{new ChangeData(index, old, value)}));
        }
    }

    /** Counts every setValue, so the host can tell whether a plug-in wrote a value during an event. */
    public int getChangeCount() {
        return changeCount;
    }

    public DynamicObjectCollection getEntryEntity(String entry) {
        return dataEntity.getDynamicObjectCollection(entry);
    }

    public DynamicObject getEntryRowEntity(String entry, int row) {
        return getEntryEntity(entry).get(row);
    }

    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    public int getEntryCurrentRowIndex(String entry) {
        return currentRows.getOrDefault(entry, 0);
    }

    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }

    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
        dataChanged = true;
    }

    public void batchCreateNewEntryRow(String entry, TableValueSetter values) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        for (Object[] rowValues : values.rows) {
            DynamicObject row = rows.addNew();
            for (int i = 0; i < values.fields.size(); i++) {
                row.set(values.fields.get(i), rowValues[i]);
            }
        }
        dataChanged = true;
    }

    public void beginInit() {
        initDepth++;
    }

    public void endInit() {
        initDepth--;
    }

    public boolean getDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
}

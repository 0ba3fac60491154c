// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.host;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/** The in-memory store, one table per entity; it hands out copies only. */
public final class DataStore {
    private static final Map<String, Map<String, DynamicObject>> TABLES = new HashMap<>();
    private static long nextId = 100000L;

    private DataStore() {
    }

    public static void clear() {
        TABLES.clear();
    }

    /** Stores a copy; the record and its entry rows get an id where they have none. */
    public static DynamicObject save(DynamicObject record) {
        assignIds(record);
        TABLES.computeIfAbsent(record.getEntityName(), k -> new LinkedHashMap<>())
                .put(QFilter.norm(record.getPkValue()), record.copy());
        return record;
    }

    private static void assignIds(DynamicObject record) {
        if (record.getPkValue() == null) {
            record.set("id", nextId++);
        }
        record.getValues().values().stream().filter(v -> v instanceof DynamicObjectCollection)
                .forEach(rows -> ((DynamicObjectCollection) rows).forEach(DataStore::assignIds));
    }

    public static DynamicObject load(Object pk, String entityName) {
        DynamicObject record = TABLES.getOrDefault(entityName, Map.of()).get(QFilter.norm(pk));
        return record == null ? null : record.copy();
    }

    public static List<DynamicObject> find(String entityName, QFilter[] filters) {
        List<QFilter> conditions = filters == null ? List.of()
                : Stream.of(filters).filter(Objects::nonNull).collect(Collectors.toList());
        return TABLES.getOrDefault(entityName, Map.of()).values().stream()
                .filter(r -> conditions.stream().allMatch(f -> f.test(r)))
                .map(DynamicObject::copy).collect(Collectors.toList());
    }
}

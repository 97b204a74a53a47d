/*
 * Stand-in for the platform's entity data access: an in-memory store, one table per entity. Rows
 * are copied on save and on load; every new object gets its id from one counter; a queried row
 * reads every field. snapshot and restore serve the TX stand-in.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Rows live in a static in-memory map shared by every instance, unlike the platform helper, which
 * reads and writes the database.
 */
public class HRBaseServiceHelper {

    private static final AtomicLong ID = new AtomicLong(100000L);

    private static Map<String, Map<Long, DynamicObject>> tables = new HashMap<>();

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    private Map<Long, DynamicObject> table() {
        return tables.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    public DynamicObject generateEmptyDynamicObject() {
        DynamicObject obj = new DynamicObject();
        obj.set("id", ID.incrementAndGet());
        return obj;
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return table().values().stream().filter(obj -> Arrays.stream(filters).allMatch(filter -> filter.test(obj)))
            .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] objs = loadDynamicObjectArray(filters);
        return objs.length == 0 ? null : objs[0];
    }

    public void saveOne(DynamicObject obj) {
        table().put(obj.getLong("id"), obj.copy());
    }

    public void save(DynamicObject[] objs) {
        Arrays.stream(objs).forEach(this::saveOne);
    }

    public void deleteByFilter(QFilter[] filters) {
        Arrays.stream(loadDynamicObjectArray(filters)).forEach(obj -> table().remove(obj.getLong("id")));
    }

    /**
     * algoKey and selectFields are ignored, so each row exposes every field, unlike the platform
     * query, which returns only the selected fields.
     */
    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        DataSet dataSet = new DataSet();
        Arrays.stream(loadDynamicObjectArray(filters)).map(Row::new).forEach(dataSet::add);
        return dataSet;
    }

    public static Object snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
        tables.forEach((name, table) -> copy.put(name, new LinkedHashMap<>(table)));
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static void restore(Object snapshot) {
        tables = (Map<String, Map<Long, DynamicObject>>) snapshot;
    }
}

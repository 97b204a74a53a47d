/*
 * Stand-in for a row of the platform's query result set; getLong is null when the field is empty.
 */
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {

    private final DynamicObject obj;

    public Row(DynamicObject obj) {
        this.obj = obj;
    }

    public String getString(String field) {
        return obj.getString(field);
    }

    public Long getLong(String field) {
        return obj.get(field) == null ? null : obj.getLong(field);
    }
}

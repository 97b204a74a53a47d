/*
 * Stand-in for the platform's transferred row: its fields by name; a reference field holds the
 * referenced row's id.
 */
package kd.hr.hbp.business.init.model.transfer;

import java.util.Map;

public class RowDataBean {

    private final Map<String, Object> fields;

    public RowDataBean(Map<String, Object> fields) {
        this.fields = fields;
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}

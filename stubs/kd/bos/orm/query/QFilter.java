/*
 * Stand-in for the platform's query filter: a property (dotted paths allowed), "=" or "in", and a
 * value (a collection for "in"); numbers compare by value. An array of filters means all hold.
 */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean test(DynamicObject obj) {
        Object actual = obj.get(property);
        Collection<?> values = "in".equals(cp) ? (Collection<?>) value : Collections.singleton(value);
        return values.stream().anyMatch(expected -> sameValue(actual, expected));
    }

    private static boolean sameValue(Object actual, Object expected) {
        if (actual instanceof Number && expected instanceof Number) {
            return ((Number) actual).longValue() == ((Number) expected).longValue();
        }
        return Objects.equals(actual, expected);
    }
}

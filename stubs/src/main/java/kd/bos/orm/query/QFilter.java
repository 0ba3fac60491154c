// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/** A condition on one field (=, !=, in, not in) and the conditions joined to it by and. */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        ands.add(new QFilter(property, cp, value));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Evaluates the filter on a record as a database would: a null field matches nothing. */
    public boolean test(DynamicObject record) {
        String v = norm(read(record, property));
        boolean match;
        switch (cp) {
            case "=":
                match = v != null && v.equals(norm(value));
                break;
            case "!=":
            case "<>":
                match = v != null && !v.equals(norm(value));
                break;
            case "in":
                match = v != null && values().contains(v);
                break;
            case "not in":
                match = v != null && !values().contains(v);
                break;
            default:
                throw new UnsupportedOperationException(cp);
        }
        return match && ands.stream().allMatch(f -> f.test(record));
    }

    private Set<String> values() {
        Collection<?> c = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
        return c.stream().map(QFilter::norm).collect(Collectors.toSet());
    }

    /** Reads a field; a.b reads through the reference a, and a reference read gives its id. */
    public static Object read(DynamicObject record, String path) {
        Object v = record;
        for (String part : path.split("\\.")) {
            if (!(v instanceof DynamicObject)) {
                return null;
            }
            v = ((DynamicObject) v).get(part);
        }
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    /** The form a database compares: 1 = 1L = 1.00, true = "1". */
    public static String norm(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
        }
        return v == null ? null : v.toString();
    }
}

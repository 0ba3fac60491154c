// Stand-in of the shared treasury library (kd.tmc.fbp): only what the bond module calls.
package kd.tmc.fbp.common.util;

import java.math.BigDecimal;
import java.util.Collection;

/** Null, blank text, an empty collection and a zero amount all count as empty. */
public class EmptyUtil {
    public static boolean isEmpty(Object value) {
        if (value instanceof String) {
            return isBlank((String) value);
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).signum() == 0;
        }
        return value == null;
    }

    public static boolean isNoEmpty(Object value) {
        return !isEmpty(value);
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}

/*
 * Number conversions for values read from database rows, which come back as any Number, a
 * String or null.
 */
package unnamed;

import java.math.BigDecimal;

public class NumberUtils {

    /** Returns the value as a Number; null and text that is not a number give 0. */
    public static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value != null) {
            try {
                return new BigDecimal(value.toString().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** Returns the value as an Integer, or null when there is no value. */
    public static Integer toInteger(Object value) {
        return value == null ? null : toNumber(value).intValue();
    }
}

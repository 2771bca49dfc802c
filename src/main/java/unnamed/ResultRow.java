/*
 * One row of a query result, its columns found by name whatever their case.
 */
package unnamed;

import java.sql.Timestamp;
import java.util.Map;
import java.util.TreeMap;

public class ResultRow {

    /**
     * Keys compare ignoring case, so getString("tekst") finds column Tekst; two labels that differ
     * only in case keep the later value.
     */
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    void put(String name, Object value) {
        values.put(name, value);
    }

    Iterable<String> names() {
        return values.keySet();
    }

    public boolean hasField(String name) {
        return values.containsKey(name);
    }

    public Object getValue(String name) {
        // containsKey separates a missing column, which throws, from a column holding SQL NULL,
        // which returns null.
        if (!values.containsKey(name)) {
            throw new DataAccessException("Brak pola " + name, null);
        }
        return values.get(name);
    }

    public String getString(String name) {
        Object value = getValue(name);
        return value == null ? null : value.toString();
    }

    public Integer getInteger(String name) {
        return NumberUtils.toInteger(getValue(name));
    }

    public DateValue getDate(String name) {
        Object value = getValue(name);
        // A Timestamp keeps its time, a java.sql.Date becomes midnight of its day, and a
        // LocalDateTime is wrapped as is; any other non-null value goes through DateUtil.parse on
        // its text.
        if (value instanceof Timestamp) {
            return new DateValue(((Timestamp) value).toLocalDateTime());
        }
        if (value instanceof java.sql.Date) {
            return new DateValue(((java.sql.Date) value).toLocalDate().atStartOfDay());
        }
        if (value instanceof java.time.LocalDateTime) {
            return new DateValue((java.time.LocalDateTime) value);
        }
        return value == null ? null : DateUtil.parse(value.toString());
    }
}

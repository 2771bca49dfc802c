/*
 * A point in local time as the import schedule keeps it, with the arithmetic and the text form
 * ("yyyy-MM-dd HH:mm:ss") that the schedule settings are stored in.
 */
package unnamed;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class DateValue implements Comparable<DateValue> {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final LocalDateTime value;

    public DateValue(LocalDateTime value) {
        this.value = value;
    }

    public LocalDateTime toLocalDateTime() {
        return value;
    }

    public DateValue addDays(int days) {
        return new DateValue(value.plusDays(days));
    }

    public DateValue addMinutes(int minutes) {
        return new DateValue(value.plusMinutes(minutes));
    }

    public String format() {
        return format(DEFAULT_FORMAT);
    }

    public String format(String pattern) {
        return value.format(DateTimeFormatter.ofPattern(pattern));
    }

    @Override
    public int compareTo(DateValue other) {
        return value.compareTo(other.value);
    }

    @Override
    public String toString() {
        return format();
    }
}

/*
 * A point in local time as the import schedule keeps it, with the arithmetic and the text form
 * ("yyyy-MM-dd HH:mm:ss") that the schedule settings are stored in.
 */
package unnamed;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class DateValue implements Comparable<DateValue> {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private LocalDateTime value;

    public DateValue(LocalDateTime value) {
        this.value = value;
    }

    public LocalDateTime toLocalDateTime() {
        return value;
    }

    /** Moves this value by the days given and returns it. */
    public DateValue addDays(int days) {
        value = value.plusDays(days);
        return this;
    }

    public DateValue addMinutes(int minutes) {
        value = value.plusMinutes(minutes);
        return this;
    }

    public DateValue addSeconds(int seconds) {
        value = value.plusSeconds(seconds);
        return this;
    }

    /** The date alone, at midnight, as the document tables keep it beside the seconds. */
    public DateValue getDate() {
        return new DateValue(value.toLocalDate().atStartOfDay());
    }

    public int getHour() {
        return value.getHour();
    }

    public int getMinute() {
        return value.getMinute();
    }

    public int getSecond() {
        return value.getSecond();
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

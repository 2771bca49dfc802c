/*
 * Date helpers: current time, conversions to DateValue and the text forms used in invoice
 * records and settings.
 */
package unnamed;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {

    public static DateValue now() {
        return new DateValue(LocalDateTime.now());
    }

    public static DateValue of(Date date) {
        return new DateValue(LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()));
    }

    public static DateValue of(long epochMillis) {
        return of(new Date(epochMillis));
    }

    /** Formats a calendar as a date (yyyy-MM-dd). */
    public static String format(GregorianCalendar calendar) {
        return calendar.toZonedDateTime().toLocalDate().toString();
    }

    /** Formats a date given as ISO text (date or date-time) with the pattern. */
    public static String format(String pattern, String isoDate) {
        return parse(isoDate).format(pattern);
    }

    /** Formats an ISO date-time text as "yyyy-MM-dd HH:mm:ss" in local time. */
    public static String formatDateTime(String isoDateTime) {
        return parse(isoDateTime).format();
    }

    /**
     * Reads "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss" or an ISO date-time with or without an offset;
     * an offset is converted to local time. Returns null for null or blank text.
     */
    public static DateValue parse(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        String t = text.trim();
        if (t.length() == 10) {
            return new DateValue(LocalDate.parse(t).atStartOfDay());
        }
        try {
            return new DateValue(OffsetDateTime.parse(t).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime());
        } catch (DateTimeParseException e) {
            return new DateValue(LocalDateTime.parse(t.replace(' ', 'T'), DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        }
    }
}

/*
 * JSON and text helpers on Gson: serialization of responses and exceptions, reading of request
 * bodies (with a list adapter for list-valued fields), parsing of the ISO date-time strings that
 * the KSeF API returns, and plain text replacement.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;

import java.lang.reflect.Type;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import jakarta.xml.bind.JAXBException;

public class JsonUtil {

    /** XML dates of the FA invoice as their XML text ("2026-01-15"). */
    private static final Object XML_DATE_ADAPTER = new XmlDateAdapter();

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(LocalDateTime.class, (JsonSerializer<LocalDateTime>) (src, type, ctx) -> new JsonPrimitive(src.toString()))
            .registerTypeHierarchyAdapter(XMLGregorianCalendar.class, XML_DATE_ADAPTER)
            .disableHtmlEscaping()
            .create();

    private static class XmlDateAdapter implements JsonSerializer<XMLGregorianCalendar>, JsonDeserializer<XMLGregorianCalendar> {
        @Override
        public JsonElement serialize(XMLGregorianCalendar src, Type type, JsonSerializationContext ctx) {
            return new JsonPrimitive(src.toXMLFormat());
        }

        @Override
        public XMLGregorianCalendar deserialize(JsonElement json, Type type, JsonDeserializationContext ctx) {
            try {
                return DatatypeFactory.newInstance().newXMLGregorianCalendar(json.getAsString());
            } catch (DatatypeConfigurationException | IllegalArgumentException e) {
                throw new JsonParseException(e);
            }
        }
    }

    public static String toJson(Object value) {
        if (value instanceof Throwable) {
            return formatException((Throwable) value);
        }
        return GSON.toJson(value);
    }

    /** Reads json into cls, with the adapter registered for every field of listType. */
    public static <T> T fromJson(Class<T> cls, String json, Class<?> listType, Object listAdapter) {
        Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(listType, listAdapter)
                .registerTypeHierarchyAdapter(XMLGregorianCalendar.class, XML_DATE_ADAPTER).create();
        return gson.fromJson(json, cls);
    }

    public static <T> T fromJson(Class<T> cls, String json) {
        return GSON.fromJson(json, cls);
    }

    /** Class, message and stack trace of the error as one text. */
    public static String formatException(Throwable error) {
        StringWriter sw = new StringWriter();
        error.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** A JAXB error with its linked exception, which holds the real cause. */
    public static String describeException(JAXBException error) {
        String text = String.valueOf(error.getMessage());
        if (error.getLinkedException() != null) {
            text = text + " " + error.getLinkedException().getMessage();
        }
        return text;
    }

    /** Parses an ISO date-time with or without an offset (local time without); null on no text. */
    public static Date parseDate(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            return Date.from(OffsetDateTime.parse(text.trim()).toInstant());
        } catch (DateTimeParseException e) {
            return Date.from(LocalDateTime.parse(text.trim()).atZone(ZoneId.systemDefault()).toInstant());
        }
    }

    public static String replaceText(String text, String target, String replacement) {
        return text == null ? null : text.replace(target, replacement);
    }
}

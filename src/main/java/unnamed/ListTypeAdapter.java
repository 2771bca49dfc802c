/*
 * Gson adapter for list-valued fields of request bodies: a JSON array is read element by
 * element, a single object as a one-element list and null as an empty list.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

public class ListTypeAdapter implements JsonDeserializer<ArrayList<Object>> {

    @Override
    public ArrayList<Object> deserialize(JsonElement json, Type type, JsonDeserializationContext ctx) throws JsonParseException {
        Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
        ArrayList<Object> list = new ArrayList<>();
        if (json == null || json.isJsonNull()) {
            return list;
        }
        if (json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) {
                list.add(ctx.deserialize(e, item));
            }
        } else {
            list.add(ctx.deserialize(json, item));
        }
        return list;
    }
}

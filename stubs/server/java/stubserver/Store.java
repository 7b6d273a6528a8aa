/*
 * Part of the stand-in for the app's real backend (see BuildingServer): the in-memory tables loaded
 * from data.json, each a JSON array of row objects.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

final class Store {
    private final JsonObject root;

    Store(JsonObject root) {
        this.root = root;
    }

    JsonArray table(String name) {
        if (!root.has(name)) root.add(name, new JsonArray());
        return root.getAsJsonArray(name);
    }

    List<JsonObject> rows(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(name)) out.add(e.getAsJsonObject());
        return out;
    }

    List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows(name)) if (test.test(o)) out.add(o);
        return out;
    }

    /** The first row whose key, read as text, equals value; null if none. */
    JsonObject find(String name, String key, Object value) {
        for (JsonObject o : rows(name)) if (String.valueOf(value).equals(s(o, key))) return o;
        return null;
    }

    /** One more than the largest numeric id in the table. */
    int nextId(String name, String idKey) {
        int max = 0;
        for (JsonObject o : rows(name)) max = Math.max(max, i(o, idKey));
        return max + 1;
    }

    void insert(String name, JsonObject row) {
        table(name).add(row);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String key) {
        try {
            return Integer.parseInt(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long l(JsonObject o, String key) {
        try {
            return Long.parseLong(s(o, key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /** The ids held in an array field (e.g. "readers"), as text. */
    static List<String> ids(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        return out;
    }

    static void addId(JsonObject o, String key, String id) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        if (!ids(o, key).contains(id)) o.getAsJsonArray(key).add(Integer.parseInt(id));
    }
}

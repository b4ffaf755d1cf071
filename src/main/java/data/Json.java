package data;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.user.DateFormatter;

/**
 * Reading and writing entity fields in the server's JSON without exceptions. A missing key or a
 * JSON null gives "" (strings), 0 (numbers) or DateFormatter.parse("") (dates).
 */
public final class Json {
    private Json() {
    }

    public static String str(JSONObject json, String key) {
        Object o = json.opt(key);
        return (o == null || o == JSONObject.NULL) ? "" : o.toString();
    }

    public static long num(JSONObject json, String key) {
        return json.optLong(key, 0);
    }

    public static int integer(JSONObject json, String key) {
        return json.optInt(key, 0);
    }

    public static Date date(JSONObject json, String key) {
        return DateFormatter.parse(str(json, key));
    }

    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value instanceof Date ? DateFormatter.format((Date) value) : value);
        } catch (JSONException e) {
        }
    }
}

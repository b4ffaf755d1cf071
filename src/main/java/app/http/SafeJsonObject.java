/*
 * A JSONObject with lenient getters and putters that return defaults or swallow errors instead of
 * throwing. Many getters look inside a nested "content" object, while others read top-level keys.
 * Entity arrays are built from a JsonEntity prototype that supplies the array and each new
 * instance, and that fill themselves from each JSON element.
 */
package app.http;

import app.user.DateFormatter;

import data.JsonEntity;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeJsonObject extends JSONObject {

    public String errorMessage;

    public boolean valid = false;

    public static SafeJsonObject parse(String jsonString) {
        try {
            return new SafeJsonObject(jsonString);
        } catch (JSONException e) {
            return new SafeJsonObject();
        }

    }

    public SafeJsonObject() {
        super();
    }

    public SafeJsonObject(String json) throws JSONException {
        super(json);
    }

    /**
     * Looks up key inside the nested "content" object; a missing "content" or key gives "".
     */
    public String getContentString(String key) {
        try {
            JSONObject j = getJSONObject("content");
            return j.getString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Reads key at the top level, not inside "content", and re-parses its string form; a missing
     * key gives "", which fails to parse and so returns an empty array.
     */
    public SafeJsonArray getContentArray(String key) {
        try {
            String content = getStringOrEmpty(key);
            return new SafeJsonArray(content);
        } catch (JSONException e1) {
            return new SafeJsonArray();
        }
    }
    public SafeJsonObject getContentObject(String key) {
        try {
            String content = getStringOrEmpty(key);
            return new SafeJsonObject(content);
        } catch (JSONException e1) {
            return new SafeJsonObject();
        }
    }

    /**
     * Unlike the other content getters, this throws when "content" or key is absent or not
     * numeric.
     */
    public int getContentInt(String key) throws JSONException {
        JSONObject j = getJSONObject("content");
        return j.getInt(key);
    }

    public Date getContentDate(String key) throws Exception {
        JSONObject j = getJSONObject("content");
        return DateFormatter.parse(j.getString(key));
    }

    /**
     * Returns null, not an empty object, when either level is missing.
     */
    public JSONObject getContentJsonObject(String key) {
        try {
            JSONObject j = getJSONObject("content");
            return j.getJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T[] getContentEntities(String key, JsonEntity e) {
        try {
            JSONObject j = getJSONObject("content");

            JSONArray array = j.getJSONArray(key);
            if (array != null) {
                int size = array.length();
                JsonEntity entities[] = e.newArray(size);
                for (int i = 0; i < size; i++) {
                    JsonEntity entity = e.newInstance();
                    entity.fromJson(array.getJSONObject(i));
                    entities[i] = entity;
                }

                return (T[]) entities;
            }

        } catch (JSONException ex) {
        }

        return null;
    }


    /**
     * A missing key still calls fromJson, passing an empty object.
     */
    public   void fillEntity(String key,JsonEntity e){
        SafeJsonObject jo=getContentObject(key);
        e.fromJson(jo);
    }


    @SuppressWarnings("unchecked")
    public <T> T[] getEntities(String key, JsonEntity e) {
        try {
            JSONArray array = getJSONArray(key);
            if (array != null) {
                int size = array.length();
                JsonEntity entities[] = e.newArray(size);
                for (int i = 0; i < size; i++) {
                    JsonEntity entity = e.newInstance();
                    entity.fromJson(array.getJSONObject(i));
                    entities[i] = entity;
                }

                return (T[]) entities;
            }

        } catch (JSONException ex) {
        }

        return null;
    }

    public Date getDate(String key){
        // A missing key parses the fallback "1900-01-01 00:00:00" instead of returning null.
        return DateFormatter.parse( getStringOr(key, "1900-01-01 00:00:00"));
    }

    public long getLongOr(String key, long defaultValue) {
        try {
            return getLong(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }


    /**
     * org.json coerces numeric strings, so "7" gives 7; only absent or non-numeric values give
     * defaultValue.
     */
    public int getIntOr(String key, int defaultValue) {
        try {
            return getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public String getStringOr(String key, String defaultValue) {
        try {
            return getString(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public String getStringOrEmpty(String key) {
        try {
            // Concatenating with "" keeps the result non-null in every case.
            return "" + getString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    public void putString(String key, String value) {
        try {
            put(key, value);
        } catch (JSONException e) {

        }
    }

    public void putArray(String key, JSONArray value) {
        try {
            put(key, value);
        } catch (JSONException e) {
        }
    }

    public void putInt(String key, int value) {
        try {
            put(key, value);
        } catch (JSONException e) {
        }
    }

    public void putFloat(String key, float value) {
        try {
            put(key, value);
        } catch (JSONException e) {
        }
    }
    public void putBoolean(String key, boolean value) {
        try {
            put(key, value);
        } catch (JSONException e) {
        }
    }

    public void putLong(String key, long value) {
        try {
            put(key,value);
        } catch (JSONException e) {
        }
    }





    public void putDate(String key, Date date) {
        putString(key, DateFormatter.format(date));
    }


    /**
     * A null value puts null, which org.json treats as removing key rather than storing JSON null.
     */
    public void putLongArray(String key, long[] value){
        JSONArray array=null;
        if(value!=null){
            array= new JSONArray();
            for (int i = 0; i < value.length; i++) {
                array.put(value[i]);
            }

        }

        try {
            put(key, array);
        } catch (JSONException e) {
        }
    }


    public void putEntities(String key, JsonEntity[] es) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < es.length; i++) {
            JSONObject json = new JSONObject();
            es[i].toJson(json);
            array.put(json);

        }
        try {
            put(key, array);
        } catch (JSONException e) {
        }
    }


    /**
     * Builds a fresh JSONObject per entity through toJson, in array order; key is not read.
     */
    public static JSONArray toJsonArray(String key, JsonEntity[] es) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < es.length; i++) {
            JSONObject json = new JSONObject();
            es[i].toJson(json);
            array.put(json);
        }
        return array;
    }

}

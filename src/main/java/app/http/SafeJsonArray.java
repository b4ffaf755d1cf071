/*
 * A JSONArray whose accessors return empty values instead of throwing, so callers can chain
 * lookups without try blocks. Nested elements are rebuilt by taking their string form and parsing
 * it again as a fresh Safe object.
 */
package app.http;

import org.json.JSONArray;
import org.json.JSONException;

public class SafeJsonArray extends JSONArray {

    /**
     * Malformed input gives an empty array, so a parse failure cannot be told apart from a
     * genuinely empty list.
     */
    public static SafeJsonArray parse(String jsonString){
        try {
            return new  SafeJsonArray(jsonString);
        } catch (JSONException e1) {
            return new SafeJsonArray();
        }
    }

    public SafeJsonArray() {
        super();

    }

    public SafeJsonArray(String json) throws JSONException {
        super(json);

    }

    /**
     * An out-of-range index, or an element that is not an object, gives an empty object rather
     * than null.
     */
    public SafeJsonObject getObject(int index) {
        try {
            String js = getString(index);
            return new SafeJsonObject(js);
        } catch (JSONException e1) {
            return new SafeJsonObject();
        }
    }

    public SafeJsonArray getArray(int index) {
        try {
            String json = getString(index);
            return new SafeJsonArray(json);
        } catch (JSONException e1) {
            return new SafeJsonArray();
        }
    }

    /**
     * Any element is returned in string form, e.g. the number 5 as "5"; a missing index gives "".
     */
    public String getStringAt(int index){
        try {
            return getString(index);
        } catch (JSONException e1) {
            return "";
        }
    }


}

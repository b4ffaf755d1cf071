package data;

import org.json.JSONObject;

/**
 * An object that is read from and written to the server's JSON. SafeJsonObject.getEntities and
 * fillEntity build typed arrays and objects through it.
 */
public interface JsonEntity {
    /** A new empty object of the same class. */
    JsonEntity newInstance();

    /** A new array of the concrete class (callers cast the result to e.g. Article[]). */
    JsonEntity[] newArray(int size);

    /** Fills the fields from json; a missing key leaves the field's default. Never throws. */
    void fromJson(JSONObject json);

    /** Writes the fields into json under the same keys fromJson reads. */
    void toJson(JSONObject json);
}

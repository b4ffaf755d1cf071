package dao;

import java.util.Date;

import org.json.JSONObject;

import data.Json;
import data.JsonEntity;

/** A purchase record of the user (getPayLog "list"). Not stored locally. */
public class PayLog implements JsonEntity {
    public String title = "";
    public Date time;
    /** the amount paid, as the server writes it */
    public String amount = "";

    public PayLog() {
    }

    @Override
    public JsonEntity newInstance() {
        return new PayLog();
    }

    @Override
    public JsonEntity[] newArray(int size) {
        return new PayLog[size];
    }

    @Override
    public void fromJson(JSONObject json) {
        title = Json.str(json, "title");
        time = Json.date(json, "time");
        amount = Json.str(json, "amount");
    }

    @Override
    public void toJson(JSONObject json) {
        Json.put(json, "title", title);
        Json.put(json, "time", time);
        Json.put(json, "amount", amount);
    }
}

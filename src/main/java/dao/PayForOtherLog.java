package dao;

import java.util.Date;

import org.json.JSONObject;

import data.Json;
import data.JsonEntity;

/** A record of a purchase made for another person (getPayForOtherLog "list"). Not stored locally. */
public class PayForOtherLog implements JsonEntity {
    public String title = "";
    public Date time;
    /** the amount paid, as the server writes it */
    public String amount = "";

    public PayForOtherLog() {
    }

    @Override
    public JsonEntity newInstance() {
        return new PayForOtherLog();
    }

    @Override
    public JsonEntity[] newArray(int size) {
        return new PayForOtherLog[size];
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

package model;

import java.util.Date;

import org.json.JSONObject;

import data.DbTable;
import data.Json;
import data.JsonEntity;

/**
 * A customer of an HLY agent ("HLYCusList" of getAllInfo, "cus" of editHLYCus), kept in
 * CRM_HLYCus. Real customers have ids above 9999.
 */
public class CusEntity implements JsonEntity {
    static final DbTable TABLE = new DbTable("CRM_HLYCus", "ID0 INTEGER PRIMARY KEY, cusName TEXT, tel TEXT,"
            + " createTime TEXT, userId INTEGER, headType INTEGER, cusType INTEGER");

    public long id;
    public String name = "";
    public String tel = "";
    public Date createTime;
    /** the customer's own app user id (head image) */
    public long userId;
    /** the head image version */
    public int headType;
    public int cusType;

    public static DbTable getTable() {
        return TABLE;
    }

    public static void copyFields(CusEntity from, CusEntity to) {
        to.id = from.id;
        to.name = from.name;
        to.tel = from.tel;
        to.createTime = from.createTime;
        to.userId = from.userId;
        to.headType = from.headType;
        to.cusType = from.cusType;
    }

    @Override
    public JsonEntity newInstance() {
        return new CusEntity();
    }

    @Override
    public JsonEntity[] newArray(int size) {
        return new CusEntity[size];
    }

    @Override
    public void fromJson(JSONObject json) {
        id = Json.num(json, "id");
        name = Json.str(json, "name");
        tel = Json.str(json, "tel");
        createTime = Json.date(json, "createTime");
        userId = Json.num(json, "userId");
        headType = Json.integer(json, "headType");
        cusType = Json.integer(json, "cusType");
    }

    @Override
    public void toJson(JSONObject json) {
        Json.put(json, "id", id);
        Json.put(json, "name", name);
        Json.put(json, "tel", tel);
        Json.put(json, "createTime", createTime);
        Json.put(json, "userId", userId);
        Json.put(json, "headType", headType);
        Json.put(json, "cusType", cusType);
    }
}

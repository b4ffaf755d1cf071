package model;

import org.json.JSONObject;

import data.DbTable;
import data.Json;
import data.JsonEntity;

/**
 * A customer of the user ("list" of getUserCus / ImpCusAgent, "cus" of editUserCus), kept in
 * CRM_UserCus. Real customers have ids above 9999. Column name1 holds the pinyin of the name for
 * the letter search.
 */
public class UserCusEntity implements JsonEntity {
    static final DbTable TABLE = new DbTable("CRM_UserCus", "ID0 INTEGER PRIMARY KEY, name0 TEXT, name1 TEXT,"
            + " nickName TEXT, tel TEXT, desc0 TEXT, cusType INTEGER, uid INTEGER, headImg INTEGER,"
            + " homePage TEXT, articleIds TEXT");

    public long id;
    public String name = "";
    /** shown when name is empty */
    public String nickName = "";
    public String tel = "";
    public String desc = "";
    /** 1 customer, 2 group, 3 HLY agent */
    public int cusType;
    /** the customer's own app user id */
    public long uid;
    /** the head image version */
    public int headImg;
    /** empty until a home page was made for the customer */
    public String homePage = "";
    /** the article ids of the home page, comma separated */
    public String articleIds = "";

    public UserCusEntity() {
    }

    public static DbTable getTable() {
        return TABLE;
    }

    public static void copy(UserCusEntity from, UserCusEntity to) {
        to.id = from.id;
        to.name = from.name;
        to.nickName = from.nickName;
        to.tel = from.tel;
        to.desc = from.desc;
        to.cusType = from.cusType;
        to.uid = from.uid;
        to.headImg = from.headImg;
        to.homePage = from.homePage;
        to.articleIds = from.articleIds;
    }

    @Override
    public JsonEntity newInstance() {
        return new UserCusEntity();
    }

    @Override
    public JsonEntity[] newArray(int size) {
        return new UserCusEntity[size];
    }

    @Override
    public void fromJson(JSONObject json) {
        id = Json.num(json, "id");
        name = Json.str(json, "name");
        nickName = Json.str(json, "nickName");
        tel = Json.str(json, "tel");
        desc = Json.str(json, "desc");
        cusType = Json.integer(json, "cusType");
        uid = Json.num(json, "uid");
        headImg = Json.integer(json, "headImg");
        homePage = Json.str(json, "homePage");
        articleIds = Json.str(json, "articleIds");
    }

    @Override
    public void toJson(JSONObject json) {
        Json.put(json, "id", id);
        Json.put(json, "name", name);
        Json.put(json, "nickName", nickName);
        Json.put(json, "tel", tel);
        Json.put(json, "desc", desc);
        Json.put(json, "cusType", cusType);
        Json.put(json, "uid", uid);
        Json.put(json, "headImg", headImg);
        Json.put(json, "homePage", homePage);
        Json.put(json, "articleIds", articleIds);
    }
}

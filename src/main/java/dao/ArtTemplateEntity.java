package dao;

import org.json.JSONObject;

import data.DbTable;
import data.Json;
import data.JsonEntity;

/**
 * An article template of the server ("artTempArr" of getAllInfo), kept in CRM_ArtTemplate.
 * Ids 0 and 1 are the screens' own entries (blank template, plain editor).
 */
public class ArtTemplateEntity implements JsonEntity {
    static final DbTable TABLE = new DbTable("CRM_ArtTemplate",
            "ID0 INTEGER PRIMARY KEY, title0 TEXT, desc0 TEXT, pic0 TEXT, sort01 INTEGER");

    public long templateId;
    public String title = "";
    public String description = "";
    /** relative to the base URL */
    public String imagePath = "";
    long sort01;

    public static DbTable getTable() {
        return TABLE;
    }

    @Override
    public JsonEntity newInstance() {
        return new ArtTemplateEntity();
    }

    @Override
    public JsonEntity[] newArray(int size) {
        return new ArtTemplateEntity[size];
    }

    @Override
    public void fromJson(JSONObject json) {
        templateId = Json.num(json, "templateId");
        title = Json.str(json, "title");
        description = Json.str(json, "description");
        imagePath = Json.str(json, "imagePath");
        sort01 = Json.num(json, "sort01");
    }

    @Override
    public void toJson(JSONObject json) {
        Json.put(json, "templateId", templateId);
        Json.put(json, "title", title);
        Json.put(json, "description", description);
        Json.put(json, "imagePath", imagePath);
        Json.put(json, "sort01", sort01);
    }
}

package dao;

import org.json.JSONObject;

import data.DbTable;
import data.Json;
import data.JsonEntity;

/**
 * One of the user's articles (or videos), as the server lists it ("infolist", "art", "list") and
 * as the local table CRM_InsVideo keeps it. JSON keys are the field names, the sort values go under
 * their column names (SORT_KEYS).
 */
public class Article implements JsonEntity {
    static final DbTable TABLE = new DbTable("CRM_InsVideo", "ID0 INTEGER PRIMARY KEY, uid INTEGER, title0 TEXT,"
            + " desc0 TEXT, pic0 TEXT, source0 TEXT, videoUrl TEXT, videoFlag INTEGER, html0 TEXT, content0 TEXT,"
            + " isRecommend INTEGER, articleCategory INTEGER, InsInfoCategory INTEGER, TreasureCategory INTEGER,"
            + " CrowdCategory INTEGER, InsTypeCategory INTEGER, rsID INTEGER, state0 INTEGER, type0 INTEGER,"
            + " is_down INTEGER DEFAULT 0, path0 TEXT, sort01 INTEGER, TreasureSort INTEGER, TreasureSort2 INTEGER,"
            + " TreasureSort3 INTEGER, TreasureSort4 INTEGER, CrowdSort INTEGER, CrowdSort2 INTEGER, CrowdSort3 INTEGER,"
            + " CrowdSort4 INTEGER, InsTypeSort INTEGER, InsTypeSort2 INTEGER, InsTypeSort3 INTEGER, InsTypeSort4 INTEGER,"
            + " InsInfoSort INTEGER, InsInfoSort2 INTEGER, InsInfoSort3 INTEGER, InsInfoSort4 INTEGER,"
            + " articleSort INTEGER, articleSort2 INTEGER, articleSort3 INTEGER, articleSort4 INTEGER");

    /** The order columns of the lists (Category2.sortField); JSON keys and columns alike. */
    static final String[] SORT_KEYS = {"sort01", "TreasureSort", "TreasureSort2", "TreasureSort3", "TreasureSort4",
            "CrowdSort", "CrowdSort2", "CrowdSort3", "CrowdSort4", "InsTypeSort", "InsTypeSort2", "InsTypeSort3",
            "InsTypeSort4", "InsInfoSort", "InsInfoSort2", "InsInfoSort3", "InsInfoSort4", "articleSort",
            "articleSort2", "articleSort3", "articleSort4"};

    public long id;
    /** the author (InfoShow.aspx?u=) */
    public long userId;
    public String title = "";
    /** the summary shown in lists and the editor */
    public String description = "";
    /** the cover image, relative to the base URL */
    public String imagePath = "";
    /** source or author shown in the list */
    public String source = "";
    public String videoUrl = "";
    public int videoFlag;
    /** the HTML body */
    public String html = "";
    /** the section JSON of a section article */
    public String content = "";
    public int isRecommend;
    public int articleCategory;
    public int insInfoCategory;
    public int treasureCategory;
    public int crowdCategory;
    public int insTypeCategory;
    /** the article a collected copy was made from (column rsID) */
    public long originId;
    public int state;
    public int type;
    long[] sorts = new long[SORT_KEYS.length];

    public static DbTable getTable() {
        return TABLE;
    }

    public static void copy(Article from, Article to) {
        to.id = from.id;
        to.userId = from.userId;
        to.title = from.title;
        to.description = from.description;
        to.imagePath = from.imagePath;
        to.source = from.source;
        to.videoUrl = from.videoUrl;
        to.videoFlag = from.videoFlag;
        to.html = from.html;
        to.content = from.content;
        to.isRecommend = from.isRecommend;
        to.articleCategory = from.articleCategory;
        to.insInfoCategory = from.insInfoCategory;
        to.treasureCategory = from.treasureCategory;
        to.crowdCategory = from.crowdCategory;
        to.insTypeCategory = from.insTypeCategory;
        to.originId = from.originId;
        to.state = from.state;
        to.type = from.type;
        to.sorts = from.sorts.clone();
    }

    @Override
    public JsonEntity newInstance() {
        return new Article();
    }

    @Override
    public JsonEntity[] newArray(int size) {
        return new Article[size];
    }

    @Override
    public void fromJson(JSONObject json) {
        id = Json.num(json, "id");
        userId = Json.num(json, "userId");
        title = Json.str(json, "title");
        description = Json.str(json, "description");
        imagePath = Json.str(json, "imagePath");
        source = Json.str(json, "source");
        videoUrl = Json.str(json, "videoUrl");
        videoFlag = Json.integer(json, "videoFlag");
        html = Json.str(json, "html");
        content = Json.str(json, "content");
        isRecommend = Json.integer(json, "isRecommend");
        articleCategory = Json.integer(json, "articleCategory");
        insInfoCategory = Json.integer(json, "insInfoCategory");
        treasureCategory = Json.integer(json, "treasureCategory");
        crowdCategory = Json.integer(json, "crowdCategory");
        insTypeCategory = Json.integer(json, "insTypeCategory");
        originId = Json.num(json, "originId");
        state = Json.integer(json, "state");
        type = Json.integer(json, "type");
        for (int i = 0; i < SORT_KEYS.length; i++) {
            sorts[i] = Json.num(json, SORT_KEYS[i]);
        }
    }

    @Override
    public void toJson(JSONObject json) {
        Json.put(json, "id", id);
        Json.put(json, "userId", userId);
        Json.put(json, "title", title);
        Json.put(json, "description", description);
        Json.put(json, "imagePath", imagePath);
        Json.put(json, "source", source);
        Json.put(json, "videoUrl", videoUrl);
        Json.put(json, "videoFlag", videoFlag);
        Json.put(json, "html", html);
        Json.put(json, "content", content);
        Json.put(json, "isRecommend", isRecommend);
        Json.put(json, "articleCategory", articleCategory);
        Json.put(json, "insInfoCategory", insInfoCategory);
        Json.put(json, "treasureCategory", treasureCategory);
        Json.put(json, "crowdCategory", crowdCategory);
        Json.put(json, "insTypeCategory", insTypeCategory);
        Json.put(json, "originId", originId);
        Json.put(json, "state", state);
        Json.put(json, "type", type);
        for (int i = 0; i < SORT_KEYS.length; i++) {
            Json.put(json, SORT_KEYS[i], sorts[i]);
        }
    }
}

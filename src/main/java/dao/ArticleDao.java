package dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import data.ArticleQuery;
import data.DbHelper;

/**
 * The local article table (CRM_InsVideo). The Context forms open and close their own helper;
 * the DbHelper forms use one the caller has opened. A query with no rows gives an empty array.
 */
public class ArticleDao {

    public static Article[] query(Context context, ArticleQuery q, String order) {
        return query(context, q, 0, order);
    }

    /** At most limit rows (0 = all). */
    public static Article[] query(Context context, ArticleQuery q, int limit, String order) {
        DbHelper db = new DbHelper(context);
        db.open();
        try {
            return query(db, q, limit, order);
        } finally {
            db.close();
        }
    }

    public static Article[] query(DbHelper db, ArticleQuery q, String order) {
        return query(db, q, 0, order);
    }

    static Article[] query(DbHelper db, ArticleQuery q, int limit, String order) {
        Cursor c = db.select(Article.TABLE.tableName, q, order, limit);
        try {
            Article[] list = new Article[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                list[i] = read(c);
            }
            return list;
        } finally {
            c.close();
        }
    }

    /** The article with this id, or null. */
    public static Article get(Context context, long id) {
        DbHelper db = new DbHelper(context);
        db.open();
        try {
            return get(db, id);
        } finally {
            db.close();
        }
    }

    public static Article get(DbHelper db, long id) {
        ArticleQuery q = new ArticleQuery("ID0=?", true);
        q.addParam(String.valueOf(id));
        Article[] list = query(db, q, 1, null);
        return list.length > 0 ? list[0] : null;
    }

    /**
     * Stores the article (a row with the same id is replaced). keepId true keeps the article's
     * own (server) id; false lets the table give it a new one.
     */
    public static void save(Context context, Article article, boolean keepId) {
        DbHelper db = new DbHelper(context);
        db.open();
        try {
            long rowId = db.insert(Article.TABLE.tableName, values(article, keepId));
            if (!keepId && rowId > 0) article.id = rowId;
        } finally {
            db.close();
        }
    }

    public static void delete(Context context, long id) {
        DbHelper.deleteRow(context, Article.TABLE.tableName, id);
    }

    public static void delete(DbHelper db, long id) {
        db.deleteRow(Article.TABLE.tableName, id);
    }

    /** Adds the insert command of the article to cmds, to be run with DbHelper.execute(cmds). */
    public static void addSaveCmds(DbHelper db, Article article, List<ArticleQuery> cmds, boolean keepId) {
        cmds.add(DbHelper.insertCommand(Article.TABLE.tableName, values(article, keepId)));
    }

    static ContentValues values(Article a, boolean keepId) {
        ContentValues v = new ContentValues();
        if (keepId) v.put("ID0", a.id);
        v.put("uid", a.userId);
        v.put("title0", a.title);
        v.put("desc0", a.description);
        v.put("pic0", a.imagePath);
        v.put("source0", a.source);
        v.put("videoUrl", a.videoUrl);
        v.put("videoFlag", a.videoFlag);
        v.put("html0", a.html);
        v.put("content0", a.content);
        v.put("isRecommend", a.isRecommend);
        v.put("articleCategory", a.articleCategory);
        v.put("InsInfoCategory", a.insInfoCategory);
        v.put("TreasureCategory", a.treasureCategory);
        v.put("CrowdCategory", a.crowdCategory);
        v.put("InsTypeCategory", a.insTypeCategory);
        v.put("rsID", a.originId);
        v.put("state0", a.state);
        v.put("type0", a.type);
        for (int i = 0; i < Article.SORT_KEYS.length; i++) {
            v.put(Article.SORT_KEYS[i], a.sorts[i]);
        }
        return v;
    }

    static Article read(Cursor c) {
        Article a = new Article();
        a.id = DbHelper.num(c, "ID0");
        a.userId = DbHelper.num(c, "uid");
        a.title = DbHelper.text(c, "title0");
        a.description = DbHelper.text(c, "desc0");
        a.imagePath = DbHelper.text(c, "pic0");
        a.source = DbHelper.text(c, "source0");
        a.videoUrl = DbHelper.text(c, "videoUrl");
        a.videoFlag = DbHelper.integer(c, "videoFlag");
        a.html = DbHelper.text(c, "html0");
        a.content = DbHelper.text(c, "content0");
        a.isRecommend = DbHelper.integer(c, "isRecommend");
        a.articleCategory = DbHelper.integer(c, "articleCategory");
        a.insInfoCategory = DbHelper.integer(c, "InsInfoCategory");
        a.treasureCategory = DbHelper.integer(c, "TreasureCategory");
        a.crowdCategory = DbHelper.integer(c, "CrowdCategory");
        a.insTypeCategory = DbHelper.integer(c, "InsTypeCategory");
        a.originId = DbHelper.num(c, "rsID");
        a.state = DbHelper.integer(c, "state0");
        a.type = DbHelper.integer(c, "type0");
        for (int i = 0; i < Article.SORT_KEYS.length; i++) {
            a.sorts[i] = DbHelper.num(c, Article.SORT_KEYS[i]);
        }
        return a;
    }
}

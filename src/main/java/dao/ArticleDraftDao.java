package dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import data.ArticleQuery;
import data.DbHelper;

/** The local draft table (CRM_ArticleDraft). The DbHelper forms use a helper the caller opened. */
public class ArticleDraftDao {

    /** The drafts matching q (null = all) in the given order; empty when none. */
    public static ArticleDraft[] queryAll(DbHelper db, ArticleQuery q, String order) {
        Cursor c = db.select(ArticleDraft.TABLE.tableName, q, order, 0);
        try {
            ArticleDraft[] list = new ArticleDraft[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                ArticleDraft d = new ArticleDraft();
                d.id = DbHelper.num(c, "ID0");
                d.title = DbHelper.text(c, "title0");
                d.content = DbHelper.text(c, "content0");
                d.updateTime = DbHelper.date(c, "updateTime");
                list[i] = d;
            }
            return list;
        } finally {
            c.close();
        }
    }

    /** The draft with this id, or null. */
    public static ArticleDraft findDraft(DbHelper db, long id) {
        ArticleQuery q = new ArticleQuery("ID0=?", true);
        q.addParam(String.valueOf(id));
        ArticleDraft[] list = queryAll(db, q, null);
        return list.length > 0 ? list[0] : null;
    }

    public static void updateDraft(DbHelper db, ArticleDraft draft) {
        db.getDb().update(ArticleDraft.TABLE.tableName, values(draft), "ID0=?",
                new String[]{String.valueOf(draft.id)});
    }

    /**
     * Stores the draft as a new row and gives its id. keepId true stores it under draft.id;
     * false lets the table number it.
     */
    public static long insertDraft(DbHelper db, ArticleDraft draft, boolean keepId) {
        ContentValues v = values(draft);
        if (keepId) v.put("ID0", draft.id);
        long id = db.insert(ArticleDraft.TABLE.tableName, v);
        if (id > 0) draft.id = id;
        return id;
    }

    public static void delete(DbHelper db, long id) {
        db.deleteRow(ArticleDraft.TABLE.tableName, id);
    }

    public static void delete(Context context, long id) {
        DbHelper.deleteRow(context, ArticleDraft.TABLE.tableName, id);
    }

    static ContentValues values(ArticleDraft d) {
        ContentValues v = new ContentValues();
        v.put("title0", d.title);
        v.put("content0", d.content);
        v.put("updateTime", DbHelper.dateText(d.updateTime));
        return v;
    }
}

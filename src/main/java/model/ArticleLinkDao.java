package model;

import android.content.Context;
import android.database.Cursor;

import data.ArticleQuery;
import data.DbHelper;

/** The local table of pushed article messages (CRM_ArticleLink). */
public class ArticleLinkDao {

    /** The messages matching q (null = all) in the given order; empty when none. */
    public static ArticleLink[] query(Context context, ArticleQuery q, String order) {
        DbHelper db = new DbHelper(context);
        db.open();
        Cursor c = db.select(ArticleLink.TABLE.tableName, q, order, 0);
        try {
            ArticleLink[] list = new ArticleLink[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                ArticleLink l = new ArticleLink();
                l.type = DbHelper.integer(c, "type0");
                l.time = DbHelper.date(c, "time0");
                l.title = DbHelper.text(c, "title0");
                l.desc = DbHelper.text(c, "desc0");
                l.imgPath = DbHelper.text(c, "pic0");
                l.kind = DbHelper.integer(c, "kind");
                l.url = DbHelper.text(c, "url");
                l.linkId = DbHelper.num(c, "linkId");
                list[i] = l;
            }
            return list;
        } finally {
            c.close();
            db.close();
        }
    }
}

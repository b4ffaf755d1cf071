package dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import data.ArticleQuery;
import data.DbHelper;

/** The local template table (CRM_ArtTemplate). */
public class ArtTemplateDao {

    /** The templates matching q (null = all), in the given order; empty when none. */
    public static ArtTemplateEntity[] query(Context context, ArticleQuery q, String order) {
        DbHelper db = new DbHelper(context);
        db.open();
        Cursor c = db.select(ArtTemplateEntity.TABLE.tableName, q, order, 0);
        try {
            ArtTemplateEntity[] list = new ArtTemplateEntity[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                ArtTemplateEntity t = new ArtTemplateEntity();
                t.templateId = DbHelper.num(c, "ID0");
                t.title = DbHelper.text(c, "title0");
                t.description = DbHelper.text(c, "desc0");
                t.imagePath = DbHelper.text(c, "pic0");
                t.sort01 = DbHelper.num(c, "sort01");
                list[i] = t;
            }
            return list;
        } finally {
            c.close();
            db.close();
        }
    }

    /** Adds the insert command of the template to cmds (keepId: store the server's id). */
    public static void addSaveCmds(DbHelper db, ArtTemplateEntity t, List<ArticleQuery> cmds, boolean keepId) {
        ContentValues v = new ContentValues();
        if (keepId) v.put("ID0", t.templateId);
        v.put("title0", t.title);
        v.put("desc0", t.description);
        v.put("pic0", t.imagePath);
        v.put("sort01", t.sort01);
        cmds.add(DbHelper.insertCommand(ArtTemplateEntity.TABLE.tableName, v));
    }
}

package download;

import android.content.ContentValues;
import android.database.Cursor;

import data.ArticleQuery;
import data.DbHelper;

/** The local table of downloaded videos (CRM_Download); uses a helper the caller opened. */
public class DownloadDao {

    /** The records matching q (null = all) in the given order; empty when none. */
    public static DownloadRecord[] query(DbHelper db, ArticleQuery q, String order) {
        Cursor c = db.select(DownloadRecord.TABLE.tableName, q, order, 0);
        try {
            DownloadRecord[] list = new DownloadRecord[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                DownloadRecord r = new DownloadRecord();
                r.id = DbHelper.num(c, "ID0");
                r.webId = DbHelper.num(c, "webId");
                r.infoId = DbHelper.num(c, "infoId");
                r.title0 = DbHelper.text(c, "title0");
                r.title1 = DbHelper.text(c, "title1");
                r.imagePath = DbHelper.text(c, "pic0");
                r.videoUrl = DbHelper.text(c, "videoUrl");
                r.desc = DbHelper.text(c, "desc0");
                r.path = DbHelper.text(c, "path0");
                list[i] = r;
            }
            return list;
        } finally {
            c.close();
        }
    }

    /** Stores the record; keepId true keeps record.id as its key, false lets the table number it. */
    public static void save(DbHelper db, DownloadRecord r, boolean keepId) {
        ContentValues v = new ContentValues();
        if (keepId) v.put("ID0", r.id);
        v.put("webId", r.webId);
        v.put("infoId", r.infoId);
        v.put("title0", r.title0);
        v.put("title1", r.title1);
        v.put("pic0", r.imagePath);
        v.put("videoUrl", r.videoUrl);
        v.put("desc0", r.desc);
        v.put("path0", r.path);
        long rowId = db.insert(DownloadRecord.TABLE.tableName, v);
        if (!keepId && rowId > 0) r.id = rowId;
    }
}

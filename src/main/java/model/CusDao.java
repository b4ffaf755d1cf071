package model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import data.ArticleQuery;
import data.DbHelper;

/** The local table of the HLY customers (CRM_HLYCus). */
public class CusDao {

    /** The customers matching q (null = all) in the given order; empty when none. */
    public static CusEntity[] query(Context context, ArticleQuery q, String order) {
        DbHelper db = new DbHelper(context);
        db.open();
        Cursor c = db.select(CusEntity.TABLE.tableName, q, order, 0);
        try {
            CusEntity[] list = new CusEntity[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                CusEntity e = new CusEntity();
                e.id = DbHelper.num(c, "ID0");
                e.name = DbHelper.text(c, "cusName");
                e.tel = DbHelper.text(c, "tel");
                e.createTime = DbHelper.date(c, "createTime");
                e.userId = DbHelper.num(c, "userId");
                e.headType = DbHelper.integer(c, "headType");
                e.cusType = DbHelper.integer(c, "cusType");
                list[i] = e;
            }
            return list;
        } finally {
            c.close();
            db.close();
        }
    }

    public static void delete(Context context, long id) {
        DbHelper.deleteRow(context, CusEntity.TABLE.tableName, id);
    }

    /** Stores the customer (replacing a row with its id); keepId false lets the table number it. */
    public static void save(Context context, CusEntity e, boolean keepId) {
        DbHelper db = new DbHelper(context);
        db.open();
        long rowId = db.insert(CusEntity.TABLE.tableName, values(e, keepId));
        if (!keepId && rowId > 0) e.id = rowId;
        db.close();
    }

    /** Adds the insert command of the customer to cmds, run later by DbHelper.execute(cmds). */
    public static void addSaveCmds(DbHelper db, CusEntity e, List<ArticleQuery> cmds, boolean keepId) {
        cmds.add(DbHelper.insertCommand(CusEntity.TABLE.tableName, values(e, keepId)));
    }

    static ContentValues values(CusEntity e, boolean keepId) {
        ContentValues v = new ContentValues();
        if (keepId) v.put("ID0", e.id);
        v.put("cusName", e.name);
        v.put("tel", e.tel);
        v.put("createTime", DbHelper.dateText(e.createTime));
        v.put("userId", e.userId);
        v.put("headType", e.headType);
        v.put("cusType", e.cusType);
        return v;
    }
}

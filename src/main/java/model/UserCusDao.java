package model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import data.ArticleQuery;
import data.DbHelper;

import util.PinyinUtil;

/** The local table of the user's customers (CRM_UserCus) and of pending customer requests. */
public class UserCusDao {

    /** The customers matching q (null = all) in the given order; empty when none. */
    public static UserCusEntity[] query(Context context, ArticleQuery q, String order) {
        DbHelper db = new DbHelper(context);
        db.open();
        Cursor c = db.select(UserCusEntity.TABLE.tableName, q, order, 0);
        try {
            UserCusEntity[] list = new UserCusEntity[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                list[i] = read(c);
            }
            return list;
        } finally {
            c.close();
            db.close();
        }
    }

    /** The customer with this record id, or null. */
    public static UserCusEntity find(Context context, long id) {
        return first(context, "ID0=?", id);
    }

    /** The customer whose own app user id is uid, or null. */
    public static UserCusEntity getById(Context context, long uid) {
        return first(context, "uid=?", uid);
    }

    static UserCusEntity first(Context context, String where, long value) {
        ArticleQuery q = new ArticleQuery(where, true);
        q.addParam(String.valueOf(value));
        UserCusEntity[] list = query(context, q, null);
        return list.length > 0 ? list[0] : null;
    }

    public static void delete(Context context, long id) {
        DbHelper.deleteRow(context, UserCusEntity.TABLE.tableName, id);
    }

    /** Stores the customer (replacing a row with its id); keepId false lets the table number it. */
    public static void save(Context context, UserCusEntity e, boolean keepId) {
        DbHelper db = new DbHelper(context);
        db.open();
        long rowId = db.insert(UserCusEntity.TABLE.tableName, values(e, keepId));
        if (!keepId && rowId > 0) e.id = rowId;
        db.close();
    }

    /** Stores the home-page article ids of a customer. */
    public static void update(Context context, UserCusInfo info) {
        ContentValues v = new ContentValues();
        v.put("articleIds", info.articleIds);
        DbHelper db = new DbHelper(context);
        db.open();
        db.getDb().update(UserCusEntity.TABLE.tableName, v, "ID0=?", new String[]{String.valueOf(info.cusId)});
        db.close();
    }

    /** Keeps a customer request (CRM_UserCusRequest). */
    public static void addRequest(Context context, UserCusRequest r) {
        ContentValues v = new ContentValues();
        v.put("cusID", r.id);
        v.put("name0", r.name);
        v.put("tel", r.tel);
        v.put("desc0", r.desc);
        v.put("cusType", r.cusType);
        DbHelper db = new DbHelper(context);
        db.open();
        db.insert(UserCusRequest.TABLE.tableName, v);
        db.close();
    }

    /** Adds the insert command of the customer to cmds, run later by DbHelper.execute(cmds). */
    public static void addSaveCmds(DbHelper db, UserCusEntity e, List<ArticleQuery> cmds, boolean keepId) {
        cmds.add(DbHelper.insertCommand(UserCusEntity.TABLE.tableName, values(e, keepId)));
    }

    static ContentValues values(UserCusEntity e, boolean keepId) {
        ContentValues v = new ContentValues();
        if (keepId) v.put("ID0", e.id);
        v.put("name0", e.name);
        v.put("name1", PinyinUtil.toPinyin(e.name).toLowerCase());
        v.put("nickName", e.nickName);
        v.put("tel", e.tel);
        v.put("desc0", e.desc);
        v.put("cusType", e.cusType);
        v.put("uid", e.uid);
        v.put("headImg", e.headImg);
        v.put("homePage", e.homePage);
        v.put("articleIds", e.articleIds);
        return v;
    }

    static UserCusEntity read(Cursor c) {
        UserCusEntity e = new UserCusEntity();
        e.id = DbHelper.num(c, "ID0");
        e.name = DbHelper.text(c, "name0");
        e.nickName = DbHelper.text(c, "nickName");
        e.tel = DbHelper.text(c, "tel");
        e.desc = DbHelper.text(c, "desc0");
        e.cusType = DbHelper.integer(c, "cusType");
        e.uid = DbHelper.num(c, "uid");
        e.headImg = DbHelper.integer(c, "headImg");
        e.homePage = DbHelper.text(c, "homePage");
        e.articleIds = DbHelper.text(c, "articleIds");
        return e;
    }
}

package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;
import java.util.List;

import app.user.DateFormatter;

import dao.ArtTemplateEntity;
import dao.Article;
import dao.ArticleDraft;
import download.DownloadRecord;
import model.ArticleLink;
import model.CusEntity;
import model.UserCusEntity;
import model.UserCusRequest;

/**
 * The app's local SQLite database. All helpers of one application share one connection (the
 * sync service and the screens write from several threads); open() takes it, close() lets go of
 * it. The schema ships with the code: onCreate makes every table.
 */
public class DbHelper extends SQLiteOpenHelper {
    static final String DB_NAME = "wbzy.db";
    static final int DB_VERSION = 1;

    private static DbHelper shared;

    private final Context appContext;
    private SQLiteDatabase db;

    public DbHelper(Context context) {
        super(appContextOf(context), DB_NAME, null, DB_VERSION);
        appContext = appContextOf(context);
    }

    static Context appContextOf(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    static DbTable[] tables() {
        return new DbTable[]{Article.getTable(), ArtTemplateEntity.getTable(), ArticleDraft.getTable(),
                CusEntity.getTable(), UserCusEntity.getTable(), UserCusRequest.getTable(), ArticleLink.getTable(),
                DownloadRecord.getTable()};
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        for (DbTable t : tables()) {
            database.execSQL(t.createSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Tables are only ever added: make those that are missing.
        onCreate(database);
    }

    /** The shared connection of this application (made again when the application changes). */
    static synchronized SQLiteDatabase sharedDatabase(Context app) {
        if (shared == null || shared.appContext != app) {
            shared = new DbHelper(app);
        }
        return shared.getWritableDatabase();
    }

    public void open() {
        db = sharedDatabase(appContext);
    }

    /** Lets go of the connection; the shared connection itself stays open for the next user. */
    @Override
    public void close() {
        db = null;
    }

    public SQLiteDatabase getDb() {
        if (db == null) open();
        return db;
    }

    /** Removes the row with that id (column ID0) from the table. */
    public void deleteRow(String table, long id) {
        getDb().delete(table, "ID0=?", new String[]{String.valueOf(id)});
    }

    /** The same, on a connection opened and let go for it alone. */
    public static void deleteRow(Context context, String table, long id) {
        DbHelper db = new DbHelper(context);
        db.open();
        try {
            db.deleteRow(table, id);
        } finally {
            db.close();
        }
    }

    /** Runs one statement with its bind values. */
    public void execute(ArticleQuery cmd) {
        getDb().execSQL(cmd.where, cmd.params.toArray());
    }

    /** Runs the statements in order in one transaction: all of them or none. */
    public void execute(List<ArticleQuery> cmds) {
        SQLiteDatabase d = getDb();
        d.beginTransaction();
        try {
            for (ArticleQuery cmd : cmds) {
                d.execSQL(cmd.where, cmd.params.toArray());
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
    }

    /** select * from table [where q] [order by order] [limit limit (when > 0)] */
    public Cursor select(String table, ArticleQuery q, String order, int limit) {
        StringBuilder sql = new StringBuilder("select * from ").append(table);
        String[] args = null;
        if (q != null && q.where != null && q.where.trim().length() > 0) {
            sql.append(" where ").append(q.where);
            args = q.args();
        }
        if (order != null && order.trim().length() > 0) {
            sql.append(" order by ").append(order.trim());
        }
        if (limit > 0) {
            sql.append(" limit ").append(limit);
        }
        return getDb().rawQuery(sql.toString(), args);
    }

    /** Inserts one row (replacing a row with the same key) and gives its row id (-1 on failure). */
    public long insert(String table, ContentValues values) {
        return getDb().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** An "insert or replace" statement for the row, to be run later by execute. */
    public static ArticleQuery insertCommand(String table, ContentValues values) {
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        ArticleQuery cmd = new ArticleQuery("", false);
        for (String key : values.keySet()) {
            if (cols.length() > 0) {
                cols.append(',');
                marks.append(',');
            }
            cols.append(key);
            marks.append('?');
            Object v = values.get(key);
            cmd.addParam(v == null ? null : v.toString());
        }
        cmd.where = "insert or replace into " + table + " (" + cols + ") values (" + marks + ")";
        return cmd;
    }

    // Reading a row: a NULL or missing column gives "" / 0.

    public static String text(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        if (i < 0 || c.isNull(i)) return "";
        return c.getString(i);
    }

    public static long num(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        if (i < 0 || c.isNull(i)) return 0;
        return c.getLong(i);
    }

    public static int integer(Cursor c, String column) {
        return (int) num(c, column);
    }

    public static Date date(Cursor c, String column) {
        return DateFormatter.parse(text(c, column));
    }

    public static String dateText(Date date) {
        return date == null ? null : DateFormatter.format(date);
    }
}

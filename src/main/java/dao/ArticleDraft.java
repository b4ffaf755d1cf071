package dao;

import java.util.Date;

import data.DbTable;

/**
 * A local draft of the section editor (addWebInfoAct): its title and its whole state as JSON.
 * Drafts never go to the server.
 */
public class ArticleDraft {
    static final DbTable TABLE = new DbTable("CRM_ArticleDraft",
            "ID0 INTEGER PRIMARY KEY AUTOINCREMENT, title0 TEXT, content0 TEXT, updateTime TEXT");

    public long id;
    public String title = "";
    public String content = "";
    public Date updateTime = new Date();

    public static DbTable getTable() {
        return TABLE;
    }
}

package model;

import java.util.Date;

import data.DbTable;

/**
 * One pushed article message of the chat with a peer, kept in CRM_ArticleLink (rsUID = the peer's
 * user id, ID0 = the order).
 */
public class ArticleLink {
    static final DbTable TABLE = new DbTable("CRM_ArticleLink", "ID0 INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " rsUID INTEGER, type0 INTEGER, time0 TEXT, title0 TEXT, desc0 TEXT, pic0 TEXT, kind INTEGER,"
            + " url TEXT, linkId INTEGER");

    /** 1 = sent by me, otherwise by the peer */
    public int type;
    public Date time;
    public String title = "";
    public String desc = "";
    /** relative to the base URL */
    public String imgPath = "";
    public int kind;
    public String url = "";
    /** the article's id */
    public long linkId;

    public static DbTable getTable() {
        return TABLE;
    }
}

package model;

import data.DbTable;

/**
 * A customer add or edit that the web form reported without a customer id, kept in
 * CRM_UserCusRequest (column cusID holds id).
 */
public class UserCusRequest {
    static final DbTable TABLE = new DbTable("CRM_UserCusRequest", "ID0 INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " cusID INTEGER, name0 TEXT, tel TEXT, desc0 TEXT, cusType INTEGER");

    /** the customer the request is about (0 = a new one) */
    public long id;
    public String name = "";
    public String tel = "";
    public String desc = "";
    public int cusType;

    public static DbTable getTable() {
        return TABLE;
    }
}

package download;

import data.DbTable;

/**
 * A video downloaded from the web list (DownloadVideoService), kept in CRM_Download with the
 * path of the file.
 */
public class DownloadRecord {
    static final DbTable TABLE = new DbTable("CRM_Download", "ID0 INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " webId INTEGER, infoId INTEGER, title0 TEXT, title1 TEXT, pic0 TEXT, videoUrl TEXT, desc0 TEXT,"
            + " path0 TEXT");

    public long id;
    public long webId;
    public long infoId;
    public String title0 = "";
    public String title1 = "";
    /** relative to the base URL */
    public String imagePath = "";
    public String videoUrl = "";
    public String desc = "";
    /** the local file */
    public String path = "";

    public static DbTable getTable() {
        return TABLE;
    }
}

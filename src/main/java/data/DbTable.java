package data;

/**
 * One local table: its name and its column definitions (SQLite types), as DbHelper creates it.
 */
public class DbTable {
    public final String tableName;
    final String columns;

    public DbTable(String tableName, String columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    String createSql() {
        return "create table if not exists " + tableName + " (" + columns + ")";
    }
}

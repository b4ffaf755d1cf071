package data;

import java.util.ArrayList;
import java.util.List;

/**
 * A piece of SQL with its bind values: a WHERE clause for the DAO queries, or a whole statement
 * for DbHelper.execute. Values go in through addParam, one for each "?" in order.
 */
public class ArticleQuery {
    /** The SQL text; callers append further conditions to it ("... and x=?"). */
    public String where;
    /** true when the caller means a WHERE clause, false for a whole statement. */
    public boolean isWhere;
    final List<String> params = new ArrayList<String>();

    public ArticleQuery(String sql, boolean isWhere) {
        this.where = sql;
        this.isWhere = isWhere;
    }

    public void addParam(String value) {
        params.add(value);
    }

    /** The bind values for a query (SQLite takes them as strings). */
    String[] args() {
        return params.toArray(new String[params.size()]);
    }
}

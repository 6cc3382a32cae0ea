/*
 * Queries arrive either as raw SQL or as an SqlQuery that supplies its own text and binds its own
 * arguments.
 */
package sqlite;

import android.database.Cursor;

/**
 * A database that runs queries whose arguments are bound by the query itself.
 */
public interface SqlDatabase {
    String getPath();

    Cursor rawQuery(String sql);

    Cursor query(SqlQuery sqlQuery);

    void close();
}

/*
 * Adapts an Android SQLiteDatabase to the sqlite.SqlDatabase interface, so callers run SqlQuery
 * objects that bind their own parameters instead of passing string arguments. query gives the
 * platform the SQL text with an empty argument array and a cursor factory. When the platform
 * creates the cursor, the factory wraps the compiled SQLiteQuery in a SqlProgram and lets the
 * query bind its values before the SQLiteCursor is built.
 */
package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import sqlite.SqlQuery;
import sqlite.StringQuery;

public class SqlDatabase implements sqlite.SqlDatabase {

    public final SQLiteDatabase database;

    public SqlDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public String getPath() {
        return database.getPath();
    }

    @Override
    public Cursor rawQuery(String sql) {
        return query(new StringQuery(sql));
    }

    @Override
    public Cursor query(final SqlQuery sqlQuery) {
        return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase sqLiteDatabase, SQLiteCursorDriver sqLiteCursorDriver, String s, SQLiteQuery sqLiteQuery) {
                // Binding happens here because the factory gets the statement after it is compiled
                // and before the cursor runs it, and EMPTY_ARGS supplies no values of its own.
                sqlQuery.bindTo(new SqlProgram(sqLiteQuery));
                return new SQLiteCursor(sqLiteCursorDriver, s, sqLiteQuery);
            }
        }, sqlQuery.getSql(), EMPTY_ARGS, null);
    }

    @Override
    public void close() {
        database.close();
    }

    /**
     * A shared zero-length array, so the platform binds no string arguments and every value comes
     * from SqlQuery.bindTo.
     */
    public static final String[] EMPTY_ARGS = new String[0];

}

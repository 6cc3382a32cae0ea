/*
 * Wraps an Android SQLiteProgram as a sqlite.SqlProgram, which SqlDatabase.query hands to
 * SqlQuery.bindTo; close closes the wrapped program.
 */
package app.db;

import android.database.sqlite.SQLiteProgram;

public class SqlProgram implements sqlite.SqlProgram {

    public final SQLiteProgram program;

    public SqlProgram(SQLiteProgram program) {
        this.program = program;
    }

    @Override
    public void close() {
        program.close();
    }
}

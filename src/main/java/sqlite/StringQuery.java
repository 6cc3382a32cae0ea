/*
 * Wraps a fixed SQL text; bindTo does nothing, so any values must already be written into the text
 * itself.
 */
package sqlite;

/**
 * A query given as plain SQL, with no arguments to bind.
 */
public class StringQuery implements SqlQuery {
    public final String sql;

    public StringQuery(String sql) {
        this.sql = sql;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(SqlProgram program) {
    }
}

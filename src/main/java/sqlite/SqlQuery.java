/*
 * getSql gives the statement text, and bindTo fills that statement's arguments into a compiled
 * program.
 */
package sqlite;

public interface SqlQuery {
    String getSql();

    void bindTo(SqlProgram program);
}

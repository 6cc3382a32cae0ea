/*
 * A query receives it in bindTo; close releases the compiled statement.
 */
package sqlite;

/**
 * A compiled statement that a query binds its arguments to.
 */
public interface SqlProgram {
    void close();
}

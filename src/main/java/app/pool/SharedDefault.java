/*
 * Keeps one shared instance in a public static field, which stays null until something sets it.
 */
package app.pool;

/**
 * The one instance that every ObjectPool of a kind other than 1 and 2 shares as its pool.
 */
public class SharedDefault {
    public static SharedDefault instance;
}

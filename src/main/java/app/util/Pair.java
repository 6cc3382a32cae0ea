/*
 * Mutable holder for one string key and its string value.
 */
package app.util;

public class Pair {
    public String key;
    public String value;

    public Pair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}

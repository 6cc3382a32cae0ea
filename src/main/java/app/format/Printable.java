package app.format;

/**
 * Declares no members.
 */
public interface Printable {
}

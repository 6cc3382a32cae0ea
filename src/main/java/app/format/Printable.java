package app.format;

/**
 * Declares no members of its own; everything comes from the base interface.
 */
public interface Printable extends z2.BasePrintable {
}

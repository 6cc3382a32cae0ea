package z2;

/**
 * The base of app.format.Printable; it declares no members.
 */
public interface BasePrintable {
}

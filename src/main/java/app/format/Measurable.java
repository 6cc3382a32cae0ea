/*
 * Contract for objects that report one integer measure.
 */
package app.format;

public interface Measurable {
    int measure();
}

/*
 * A mutable pair of boxed coordinates, so either one may be set to null.
 */
package app.util;

public class FloatPoint {
    public Float x;
    public Float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

/*
 * Keeps scales, zoom and offsets in public fields and rebuilds one Matrix from them after each
 * change; mapPoint applies that matrix. updateMatrix and reset start from the base scales,
 * initScale applies a new scaleX, recalculate applies a new zoom, and translate and setOffset pan.
 */
package chart;

import android.graphics.Matrix;

import app.util.FloatPoint;

/**
 * Maps data (x: ms, y: value) to pixels of a plot of width by height, with the origin at its
 * bottom left: pixel = data * scale + offset. The base scales fit the data into the plot; zoom
 * multiplies the horizontal one, keeping the pivot in place.
 */
public class ChartTransform {
    public boolean ready;
    public float width, height;
    public float dataWidth, dataHeight;
    public float baseScaleX = 1, baseScaleY = 1;
    public float scaleX = 1, scaleY = 1;
    public float stepX;
    public float zoom = 1;
    public float zoomStep = 0.5f;
    public float pivotX, pivotY;
    public float offsetX, offsetY;
    public Matrix matrix = new Matrix();

    private static final float MIN_ZOOM = 0.1f, MAX_ZOOM = 50f;

    private void build() {
        matrix.reset();
        matrix.setScale(scaleX, scaleY);
        // The height is added to the y offset so that, with offsetY 0, the value 0 lands on the
        // bottom edge; a negative scaleY then makes larger values rise: with a height of 400 and
        // scaleY -2, the value 100 maps to pixel 200.
        matrix.postTranslate(offsetX, offsetY + height);
    }

    // Takes the base scales at the current zoom.
    public void updateMatrix() {
        scaleX = baseScaleX * zoom;
        // The vertical scale is never zoomed.
        scaleY = baseScaleY;
        build();
        ready = true;
    }

    // Applies a changed scaleX around the pivot.
    public void initScale() {
        float previous = baseScaleX * zoom;
        if (previous != 0 && previous != scaleX) {
            // Keeps the data under the pivot in place: with the pivot at 200, offset 0 and a scale
            // going from 1 to 2, the offset becomes -200, so data x 200 still maps to pixel 200.
            offsetX = pivotX - (pivotX - offsetX) * scaleX / previous;
            zoom = scaleX / baseScaleX;
        }
        build();
    }

    // Applies a changed zoom around the middle of the plot.
    public void recalculate() {
        pivotX = width / 2;
        float previous = scaleX;
        scaleX = baseScaleX * zoom;
        if (previous != 0)
            offsetX = pivotX - (pivotX - offsetX) * scaleX / previous;
        build();
    }

    public void limitZoom() {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public void clampScale() {
        float min = baseScaleX * MIN_ZOOM, max = baseScaleX * MAX_ZOOM;
        // min and max are put in order first, so a negative baseScaleX still gives a valid range.
        scaleX = Math.max(Math.min(min, max), Math.min(Math.max(min, max), scaleX));
    }

    public void translate(float dx, float dy) {
        offsetX += dx;
        offsetY += dy;
        build();
    }

    public void setOffset(float dx, float dy) {
        offsetX = dx;
        offsetY = dy;
        build();
    }

    // Back to the fitted view: no zoom, no pan.
    public void reset() {
        zoom = 1;
        offsetX = 0;
        offsetY = 0;
        updateMatrix();
    }

    public FloatPoint mapPoint(float x, float y) {
        float[] p = {x, y};
        matrix.mapPoints(p);
        return new FloatPoint(p[0], p[1]);
    }
}

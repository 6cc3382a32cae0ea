/*
 * Holds one mutable colour int for a graph line.
 */
package chart;

/**
 * How a graph line is drawn: its colour.
 */
public class SeriesStyle {
    public int color;

    public SeriesStyle(int color) {
        this.color = color;
    }
}

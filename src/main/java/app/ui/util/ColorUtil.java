/*
 * Static colour helpers: parseColor and toHex convert between colour ints and hex text, and
 * nextColor hands out series colours in turn from shared state.
 */
package app.ui.util;

import android.graphics.Color;

import java.util.Random;

/**
 * Colours of the tiles and graphs, and their text form: bare hex digits "RRGGBB" without '#'.
 */
public class ColorUtil {
    public static final int COLOR_GOOD = Color.GREEN;
    public static final int COLOR_WARN = 0xFFFF9800;
    public static final int selectedColor = Color.RED;

    private static final int[] SERIES_COLORS = {
            0xFF1E88E5, 0xFF43A047, 0xFF8E24AA, 0xFFFB8C00, 0xFF00ACC1, 0xFF6D4C41, 0xFFD81B60, 0xFF546E7A};
    private static int nextColorIndex = 0;
    private static final Random random = new Random();

    // Accepts "RRGGBB", "AARRGGBB" and the same with a leading '#'.
    public static int parseColor(String color) {
        // Color.parseColor needs the '#', so one is added when it is missing; malformed text makes
        // it throw IllegalArgumentException.
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }

    public static String toHex(int color) {
        // Alpha is dropped: 0x80FF0000 becomes "FF0000".
        return String.format("%06X", color & 0xFFFFFF);
    }

    public static int randomColor() {
        // Color.rgb always makes the colour fully opaque.
        return Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    // The graph's series colours in turn, never the selected colour.
    public static synchronized int nextColor() {
        // The index wraps at the array length, so the ninth call returns the first colour again.
        int color = SERIES_COLORS[nextColorIndex % SERIES_COLORS.length];
        nextColorIndex++;
        return color;
    }
}

/*
 * Converts between booleans, Integer flags, floats and text, treating null as false.
 */
package app.common;

/**
 * Null-safe conversions between Boolean, numbers and text. A null Boolean counts as false.
 */
public class BoolUtils {
    public static boolean isTrue(Boolean value) {
        // False for both null and FALSE.
        return Boolean.TRUE.equals(value);
    }

    // null and 0 are false, any other number is true.
    public static boolean toBoolean(Integer value) {
        return value != null && value != 0;
    }

    public static Integer fromBoolean(boolean value) {
        // Gives the flag that toBoolean reads back: 1 or 0.
        return value ? 1 : 0;
    }

    // Any non-zero value is true.
    public static Boolean fromFloat(Float value) {
        return value != 0;
    }

    // Text that StringUtils.parseBooleanOrNull reads back: "true", "false" or "null".
    public static String toText(Boolean value) {
        return String.valueOf(value);
    }
}

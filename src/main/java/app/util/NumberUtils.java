/*
 * Null-tolerant integer percentages, float rounding and string-to-number parsing that return null
 * instead of throwing.
 */
package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {
    public static Integer percentage(Integer xval, Integer total) {
        if (xval == null || total == null) {
            return null;
        }
        // Integer division truncates: 1 of 3 gives 33, and a total of 0 throws
        // ArithmeticException.
        return (xval * 100) / total;
    }

    public static Integer percentOf(Integer percent, Integer total) {
        if (percent == null || total == null) {
            return null;
        }
        // Multiplies before dividing to keep precision: 15 percent of 250 is 3750 / 100 = 37.
        return (percent * total) / 100;
    }

    public static Float roundFloat(Float n, int dec) {
        if (n == null) {
            return n;
        }
        if (dec < 0) {
            throw new IllegalArgumentException();
        }
        // Going through Float.toString keeps float noise out of rounding. For example, 0.35 at 1
        // decimal gives 0.4.
        return new BigDecimal(Float.toString(n)).setScale(dec, RoundingMode.HALF_UP).floatValue();
    }

    public static Float parseFloatOrNull(String txt) {
        if (StringUtils.isNotBlank(txt)) {
            try {
                // Float.valueOf trims surrounding whitespace, while Integer.valueOf below does
                // not, so " 5" gives null there.
                return Float.valueOf(txt);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static Integer parseIntOrNull(String txt) {
        if (StringUtils.isNotBlank(txt)) {
            try {
                return Integer.valueOf(txt);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}

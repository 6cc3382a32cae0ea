package app.format;

/**
 * Tool class for integer math.
 */
public final class RatioMath {
    /**
     * Scales a given value according to the desired ratio and adds an offset.
     *
     * @param value Input.
     * @param numerator Numerator of ratio.
     * @param denominator Denominator of ratio.
     * @param offset Additional offset to add.
     * @return integer representation of {@code (value * numerator) / denominator + offset}
     */
    public static int scaleAndOffset(int value, int numerator, int denominator, int offset) {
        // Multiplies before dividing and truncates toward zero. For example, 7, 3, 2, 1 gives 21 /
        // 2 = 10, then 11. The product must fit an int, and a zero denominator throws
        // ArithmeticException.
        return ((value * numerator) / denominator) + offset;
    }

}

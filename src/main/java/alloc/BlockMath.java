/*
 * Rounds integer division up: ceilDivide(7, 2) computes (7 + 1) / 2 = 4.
 */
package alloc;

public class BlockMath {
    public static int ceilDivide(int numerator, int denominator) {
        return (numerator + denominator - 1) / denominator;
    }
}

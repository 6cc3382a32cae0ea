/*
 * Reuses the rounding-up division of BlockMath under another name.
 */
package alloc;

public class UnitMath extends BlockMath {
}

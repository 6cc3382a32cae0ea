/*
 * Exposes one public static array of twelve fixed integer values, kept in declaration order.
 */
package app.attrs;

public final class ThemeAttrs {

	public static final int[] ATTRS = {
		16842948, 16842987, 16842993, 2130968974,
		2130968975, 2130968976, 2130968977, 2130968978,
		2130969107, 2130969393, 2130969443, 2130969454
	};
	
}

/*
 * Static helpers for theme attribute lookup, colour blending, integer clamping, MD5 hex digests
 * and cursor column lookup; they share no state.
 */
package util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public class CommonUtils {



    public static int resolveViewColor(View v, int attr) {
        // The view's class name is passed to the Material lookup to name the caller if the
        // attribute cannot be resolved.
        return MaterialAttributes.resolveOrThrow(v.getContext(), attr, v.getClass().getCanonicalName());
    }


    public static int applyAlpha(int fallbackColor, int color, float alpha) {
        // Scales the colour's own alpha and then composites it over fallbackColor; an opaque
        // colour with alpha 0.5 gets 128 (127.5 rounded).
        int computedAlpha = Math.round((float)Color.alpha(color) * alpha);
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(color, computedAlpha), fallbackColor);
    }
    public static int clamp(int value, int min, int max) {
        // If min exceeds max, values below min return min before max is checked.
        if ( value < min )
            return min;
        if ( value > max )
            return max;
        return value;
    }
    public static int resolveAttrValue(Context context, int id, int defaultValue) {
        TypedValue attr = MaterialAttributes.resolve(context, id);
        // Returns the raw data field of the resolved attribute, or defaultValue when the theme
        // lacks it.
        if (attr != null) {
            return attr.data;
        }

        return defaultValue;
    }


    public static String md5(String s) {

        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // Adding 256 forces three hex digits, so dropping the first keeps a zero-padded
                // pair: byte 0x0a gives "10a", then "0a".
                String h = Integer.toString((0xFF & messageDigest[i]) + 256, 16);
                hexString.append(h.substring(1));
            }
            return  hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable.
        return null;
    }
    public static int getColumnIndexSafe(Cursor cursor, String s) {
        int index = cursor.getColumnIndex(s);
        // getColumnIndex returns -1 for an unknown name; the quoted retry throws if that lookup
        // also fails.
        if (index < 0) {
            // fall back to the backtick-quoted column name
            index = cursor.getColumnIndexOrThrow("`" + s + "`");
        }
        return index;
    }
}

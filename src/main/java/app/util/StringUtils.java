/*
 * Null-tolerant string helpers for comparing, cutting to length, parsing values that may be blank
 * or the text "null", splitting on a character and building file names. Most of them map null
 * input to null or an empty result instead of throwing. The parse*OrNull methods still throw
 * NumberFormatException on text that is not a number.
 */
package app.util;

import android.content.Context;
import android.text.Editable;


import java.util.ArrayList;

public class StringUtils {
    public static boolean equalsNullSafe(String a, String b) {
        // Two nulls count as equal; one null never equals a string.
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }

    public static String truncate(String subject, int length, boolean dots) {
        String returnval = "";
        // Null, empty or a negative length give "". "abcdef" cut to 3 with dots gives "abc...", so
        // the dots add three characters past the limit.
        if (subject != null && subject.length() > 0 && length >= 0) {
            String cut = subject.substring(0, length >= subject.length() ? subject.length() : length);
            if (cut.length() < subject.length() && dots) {
                cut = cut + "...";
            }
            returnval = cut;
        }
        return returnval;
    }

    public static int lastDigit(String value) {
        if (value != null && value.length() > 0) {
            for (int i = value.length() - 1; i >= 0; i--) {
                // Scans from the end for an ASCII digit: "A12B" gives 2, and no digit gives -1.
                if ("0123456789".indexOf(value.charAt(i)) >= 0) {
                    return Integer.parseInt("" + value.charAt(i));
                }
            }
        }
        return -1;
    }

    public static String last4(String value) {
        // Shorter values, and null, come back unchanged.
        if (value != null && value.length() >= 4) {
            return value.substring(value.length() - 4);
        }
        return value;
    }

    // A null editable is not considered empty
    public static boolean isEmptyEditable(Editable editable) {
        String text;
        return editable != null && ((text = editable.toString()) == null || text.trim().length() == 0);
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static Boolean parseBooleanOrNull(String str) {
        if (isBlank(str) || str.equalsIgnoreCase("null")) {
            return null;
        }
        // "1" and "0" are checked first. Any other text is true only when it equals "true"
        // ignoring case, so "yes" gives false.
        if (str.equals("1")) {
            return true;
        }
        if (str.equals("0")) {
            return false;
        }
        return Boolean.parseBoolean(str);
    }

    public static Double parseDoubleOrNull(String str) {
        if (isBlank(str) || str.equalsIgnoreCase("null")) {
            return null;
        }
        // Non-numeric text throws NumberFormatException rather than returning null; the same holds
        // for the float and int parsers below.
        return Double.parseDouble(str);
    }

    public static Float parseFloatOrNull(String str) {
        if (isBlank(str) || str.equalsIgnoreCase("null")) {
            return null;
        }
        return Float.parseFloat(str);
    }

    public static Integer parseIntOrNull(String str) {
        if (isBlank(str) || str.equalsIgnoreCase("null")) {
            return null;
        }
        // Integer.parseInt does not trim, so " 5" passes the blank check and then throws.
        return Integer.parseInt(str);
    }

    public static String spaces(int count) {
        String result = "";
        // Zero or a negative count gives an empty string.
        for (int i = 0; i < count; i++) {
            result = result + " ";
        }
        return result;
    }

    // Splits on the delimiter, skipping empty parts
    public static String[] splitOn(String s, char delim) {
        String next;
        ArrayList<String> list = new ArrayList<>();
        if (s != null) {
            String part = "";
            for (int pos = 0; pos < s.length(); pos++) {
                // "a,,b," gives ["a", "b"], and null or an all-delimiter string gives an empty
                // array.
                if (s.charAt(pos) == delim) {
                    if (part.length() > 0) {
                        list.add(part);
                    }
                    next = "";
                } else {
                    StringBuilder sb = new StringBuilder(part);
                    sb.append(s.charAt(pos));
                    next = sb.toString();
                }
                part = next;
            }
            if (part.length() > 0) {
                list.add(part);
            }
        }
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }

    // Like splitOn, but the last part keeps the remaining delimiters once max - 1 parts are collected
    public static String[] splitOnLimit(String s, char delim, int max) {
        String next;
        ArrayList<String> list = new ArrayList<>();
        String part = "";
        // s must not be null. Empty parts are skipped and do not count toward max: "a:b:c:d" with
        // max 3 gives ["a", "b", "c:d"], and max 1 or less keeps the whole string as one part.
        for (int pos = 0; pos < s.length(); pos++) {
            if (s.charAt(pos) == delim && list.size() < max - 1) {
                if (part.length() > 0) {
                    list.add(part);
                }
                next = "";
            } else {
                StringBuilder sb = new StringBuilder(part);
                sb.append(s.charAt(pos));
                next = sb.toString();
            }
            part = next;
        }
        if (part.length() > 0) {
            list.add(part);
        }
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }

    public static String getStringOrEmpty(Context ctx, int id) {
        // A null context gives "" without looking up the resource.
        return ctx != null ? ctx.getResources().getString(id) : "";
    }

    public static String intToString(Integer i) {
        if (i != null) {
            return i.toString();
        }
        return null;
    }

    public static String floatToString(Float f) {
        if (f != null) {
            return f.toString();
        }
        return null;
    }

    public static String doubleToString(Double d) {
        if (d != null) {
            return d.toString();
        }
        return null;
    }

    public static String booleanToString(Boolean b) {
        if (b != null) {
            return b.toString();
        }
        return null;
    }

    public static String asString(CharSequence text) {
        return text != null ? text.toString() : null;
    }

    // Keeps letters, digits, '-' and '_'; every other character becomes '_'.
    public static String toFileName(String text) {
        // \p{L} matches any letter and \p{Nd} any decimal digit in any script, so "my file.txt"
        // gives "my_file_txt".
        return text == null ? "" : text.replaceAll("[^\\p{L}\\p{Nd}_-]", "_");
    }
}

package text;

public class StringUtil {
    // Joins two strings; a null part is written as "null", as string concatenation does.
    public static String concat(String first, String second) {
        return first + second;
    }
}

package text;

public class BuilderUtils {
    // Appends value, then the closing quote, then the text that starts the next field.
    public static StringBuilder append(StringBuilder builder, String value, char quote, String next) {
        return builder.append(value).append(quote).append(next);
    }
}

package app.state;

public class StringConcat {
    // A builder holding text followed by the separator, ready for the next part.
    public static StringBuilder withNewLine(String text, String separator) {
        return new StringBuilder(text).append(separator);
    }

    public static String concat(StringBuilder builder, String first, String separator, String second) {
        return builder.append(first).append(separator).append(second).toString();
    }
}

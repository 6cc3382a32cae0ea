package app.format;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

/**
 * Writer that wraps lines at a fixed width, writes an optional prefix at the
 * start of every line and repeats the leading spaces of a line (up to half the
 * width) on its wrapped continuation lines.
 */
public final class WrappingWriter extends FilterWriter {
    /** The maximum number of leading spaces kept as hanging indent. */
    public final int halfWidth;

    /** Current column. */
    public int column;

    /** The maximum column width of the output. */
    public final int width;

    /** The prefix to be printed at the start of any line. */
    public final String linePrefix;

    /** True while leading spaces of the current line are still being counted. */
    public boolean hangingIndent;

    /** The number of spaces to be printed for hanging indent. */
    public int hangingSpaces;

    public WrappingWriter(final Writer out, final int width, final String linePrefix) {
        super(out);
        Objects.requireNonNull(out, "out == null");
        if (width < 0) {
            throw new IllegalArgumentException("width < 0");
        }
        // Width 0 means lines never wrap.
        this.width = (width == 0) ? Integer.MAX_VALUE : width;

        // Calculates the maximum number of leading spaces kept as hanging indent.
        halfWidth = width >> 1;

        // An empty prefix is treated as none. A null prefix throws here.
        this.linePrefix = linePrefix.length() == 0 ? null : linePrefix;
        column = 0;
        hangingIndent = halfWidth != 0;
        hangingSpaces = 0;
    }

    /** {@inheritDoc} */
    @Override
    public void write(int oneChar) throws IOException {
        // lock is the underlying writer passed to FilterWriter.
        synchronized (lock) {
            // if hangingIndent is active, count pre-spaces,
            if (hangingIndent) {
                if (oneChar == ' ') {
                    hangingSpaces++;
                    // if there are more spaces than wanted, clamp to halfWidth.
                    if (hangingSpaces >= halfWidth) {
                        // Counting stops at halfWidth. Width 10 keeps at most 5 spaces even if the
                        // line starts with 8.
                        hangingSpaces = halfWidth;
                        hangingIndent = false;
                    }
                } else {
                    // any character that isn't a space ends counting until the next line.
                    hangingIndent = false;
                }
            }
            // we have the special case where the character is newline and we're already at the
            // width limit. we don't want to double-print the newline as part of the wrapping.
            if ((column == this.width) && (oneChar != '\n')) {
                out.write('\n');
                column = 0;
            }
            if (column == 0) {
                // The prefix is not counted in column, so each output line can be the prefix plus
                // width characters.
                if (linePrefix != null) {
                    out.write(linePrefix);
                }

                // Prints out the hanging indent of spaces.
                if (!hangingIndent) {
                    for (int spaceCount = 0; spaceCount < hangingSpaces; spaceCount++) {
                        out.write(' ');
                    }
                    // Continuation text starts after the indent, so it has width minus
                    // hangingSpaces columns left.
                    column = hangingSpaces;
                }
            }
            out.write(oneChar);
            if (oneChar == '\n') {
                column = 0;
                // Each new line starts counting its own leading spaces again.
                hangingIndent = halfWidth != 0;
                hangingSpaces = 0;
            } else {
                column++;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void write(String str, int offset, int count) throws IOException {
        synchronized (lock) {
            // count becomes the end index. Each character goes through write(int) so wrapping and
            // indent apply.
            for (count += offset; offset < count; offset++) {
                write(str.charAt(offset));
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void write(char[] str, int offset, int count) throws IOException {
        synchronized (lock) {
            for (count += offset; offset < count; offset++) {
                write(str[offset]);
            }
        }
    }
}

/*
 * Runs EmojiCompat over each inserted range of text before the view stores it, and leaves the
 * input alone in the layout editor or until EmojiCompat has loaded successfully.
 */
package androidx.emoji2.widget;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * Puts emoji spans on the text that goes into a text view, once EmojiCompat has loaded.
 */
public class EmojiInputFilter implements InputFilter {
    public final TextView textView;

    public EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Null keeps the source as it is.
        if (textView.isInEditMode() || !EmojiCompat.isConfigured() || EmojiCompat.get().getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED)
            return null;
        // Only the inserted slice is processed; the returned text replaces that slice.
        CharSequence text = source.subSequence(start, end);
        return EmojiCompat.get().process(text, 0, text.length());
    }
}

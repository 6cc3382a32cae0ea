/*
 * Wraps the keyboard's input connection for an edit text so that deletions around the cursor go
 * through EmojiCompat first and fall back to the wrapped connection only when EmojiCompat does not
 * handle them.
 */
package androidx.emoji2.widget;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

/**
 * Deletes whole emojis when the keyboard deletes around the cursor, and tells the keyboard which
 * emojis EmojiCompat can show.
 */
public class EmojiInputConnection extends InputConnectionWrapper {
    public final EditText editText;

    public EmojiInputConnection(EditText editText, InputConnection inputConnection, EditorInfo editorInfo) {
        // False makes the wrapper non-mutable, so the wrapped connection given here stays its only
        // target.
        super(inputConnection, false);
        this.editText = editText;
        // EmojiCompat.get() is called only after configuration, so an unconfigured app leaves the
        // editor info untouched.
        if (EmojiCompat.isConfigured())
            EmojiCompat.get().updateEditorInfo(editorInfo);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Short-circuit: when EmojiCompat deletes a whole emoji the plain deletion never runs; the
        // last argument false counts lengths in chars.
        return EmojiCompat.handleDeleteSurroundingText(this, editText.getEditableText(), beforeLength, afterLength, false)
                || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        // Same as the char-based deletion, but true counts the lengths in code points.
        return EmojiCompat.handleDeleteSurroundingText(this, editText.getEditableText(), beforeLength, afterLength, true)
                || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}

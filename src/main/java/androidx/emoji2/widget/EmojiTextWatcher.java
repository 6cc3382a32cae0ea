/*
 * Watches text changes in an edit text and processes each inserted range with EmojiCompat once it
 * has loaded. If EmojiCompat is still loading, one init callback is registered; when it fires, the
 * whole text is processed at once, so text typed during loading is also covered. Deletions,
 * non-spannable text, the layout editor and a disabled watcher are skipped.
 */
package androidx.emoji2.widget;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

/**
 * Runs EmojiCompat over the text typed into an edit text while enabled. While EmojiCompat is still
 * loading, initCallback waits for it and then processes the whole text.
 */
public class EmojiTextWatcher implements TextWatcher {
    public final EditText editText;
    /**
     * When true, EmojiCompat.get() is called even before configuration is checked.
     */
    public final boolean expectInitializedEmojiCompat;
    /**
     * Cleared to stop processing without removing the watcher.
     */
    public boolean enabled = true;
    /**
     * Stays set after registration, so at most one callback is ever registered per watcher.
     */
    public EmojiCompat.InitCallback initCallback;

    public EmojiTextWatcher(EditText editText, boolean expectInitializedEmojiCompat) {
        this.editText = editText;
        this.expectInitializedEmojiCompat = expectInitializedEmojiCompat;
    }

    /**
     * Processes the whole text, not just a range, and only after a successful load.
     */
    public static void processTextOnEnable(EditText editText, int loadState) {
        if (loadState == EmojiCompat.LOAD_STATE_SUCCEEDED && editText.getText() != null)
            EmojiCompat.get().process(editText.getText());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int after) {
        // A deletion adds no emoji. Without an expected EmojiCompat, nothing happens until one is
        // configured.
        if (editText.isInEditMode() || !enabled || before > after || !(s instanceof Spannable)
                || (!expectInitializedEmojiCompat && !EmojiCompat.isConfigured()))
            return;
        EmojiCompat emojiCompat = EmojiCompat.get();
        int state = emojiCompat.getLoadState();
        if (state == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            // For example, replacing one char with "ab" at index 3 gives before 1, after 2, so
            // chars 3 to 5 are processed.
            emojiCompat.process(s, start, start + after);
        } else if (state != EmojiCompat.LOAD_STATE_FAILED && initCallback == null) {
            initCallback = new EmojiCompat.InitCallback() {
                @Override
                public void onInitialized() {
                    processTextOnEnable(editText, EmojiCompat.get().getLoadState());
                }
            };
            emojiCompat.registerInitCallback(initCallback);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

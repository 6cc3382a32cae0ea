/*
 * Attaches emoji processing to an EditText. The constructor registers an EmojiTextWatcher on the
 * widget and installs one editable factory shared by every helper. The widget then passes its key
 * listener and input connection through the helper to have them wrapped. The watcher holds the
 * on/off state, so setEnabled first drops any EmojiCompat init callback the watcher still has
 * registered, then flips its flag and reprocesses the text when turning on.
 */
package androidx.emoji2.widget;

import android.text.method.KeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;
import androidx.core.util.Preconditions;

public final class EmojiEditTextHelper {
    /**
     * Always an EnabledEditTextHelper; the base type's own methods throw a NullPointerException,
     * so every call relies on the subclass overrides.
     */
    public final EmojiHelperBase helper;

    public EmojiEditTextHelper(EditText editText, boolean expectInitializedEmojiCompat) {
        Preconditions.checkNotNull(editText, "editText cannot be null");
        // The flag does not choose the helper here; it is only handed on to the text watcher.
        this.helper = new EnabledEditTextHelper(editText, expectInitializedEmojiCompat);
    }

    public static class EmojiHelperBase {
        public KeyListener wrapKeyListener(KeyListener keyListener) {
            throw null;
        }

        public InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
            throw null;
        }

        public void setEnabled(boolean enabled) {
            throw null;
        }
    }

    public static class EnabledEditTextHelper extends EmojiHelperBase {
        public final EditText editText;
        public final EmojiTextWatcher watcher;

        public EnabledEditTextHelper(EditText editText, boolean expectInitializedEmojiCompat) {
            this.editText = editText;
            this.watcher = new EmojiTextWatcher(editText, expectInitializedEmojiCompat);
            editText.addTextChangedListener(this.watcher);
            // Lazily create the shared editable factory
            if (EmojiEditableFactory.instance == null) {
                synchronized (EmojiEditableFactory.instanceLock) {
                    if (EmojiEditableFactory.instance == null) {
                        EmojiEditableFactory.instance = new EmojiEditableFactory();
                    }
                }
            }
            editText.setEditableFactory(EmojiEditableFactory.instance);
        }

        @Override
        public void setEnabled(boolean enabled) {
            EmojiTextWatcher textWatcher = this.watcher;
            // Passing the current state again does nothing, so repeated calls neither unregister
            // callbacks nor reprocess text.
            if (textWatcher.enabled != enabled) {
                // Stop listening for EmojiCompat initialization before switching state
                if (textWatcher.initCallback != null) {
                    EmojiCompat emojiCompat = EmojiCompat.get();
                    EmojiCompat.InitCallback initCallback = textWatcher.initCallback;
                    Preconditions.checkNotNull(initCallback, "initCallback cannot be null");
                    emojiCompat.unregisterInitCallback(initCallback);
                }
                textWatcher.enabled = enabled;
                if (enabled) {
                    // Turning on reprocesses text already in the field, using the current load
                    // state rather than waiting for a callback.
                    EmojiTextWatcher.processTextOnEnable(textWatcher.editText, EmojiCompat.get().getLoadState());
                }
            }
        }

        @Override
        public KeyListener wrapKeyListener(KeyListener keyListener) {
            // An already wrapped listener is returned unchanged, so repeated calls never nest
            // wrappers; null stays null.
            if (keyListener instanceof EmojiKeyListener) {
                return keyListener;
            }
            if (keyListener == null) {
                return null;
            }
            return new EmojiKeyListener(keyListener);
        }

        @Override
        public InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
            // Same guard as wrapKeyListener, but with no null check, so a null connection is still
            // wrapped.
            if (inputConnection instanceof EmojiInputConnection) {
                return inputConnection;
            }
            return new EmojiInputConnection(this.editText, inputConnection, editorInfo);
        }
    }
}

/*
 * Decorates a key listener: a key first goes to EmojiCompat, which may delete a whole emoji, and
 * every other call, and any key EmojiCompat leaves alone, goes straight to the wrapped listener,
 * so the edit text keeps its input type and meta-key handling.
 */
package androidx.emoji2.widget;

import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * Deletes a whole emoji on a delete key, and hands every other key to the wrapped listener.
 */
public class EmojiKeyListener implements KeyListener {
    public final KeyListener keyListener;

    public EmojiKeyListener(KeyListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public int getInputType() {
        // The input type comes from the wrapped listener, so the keyboard sees no change.
        return keyListener.getInputType();
    }

    @Override
    public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
        // Short-circuit: when EmojiCompat consumes the key, the wrapped listener never sees the
        // key-down.
        return EmojiCompat.handleOnKeyDown(content, keyCode, event) || keyListener.onKeyDown(view, content, keyCode, event);
    }

    @Override
    public boolean onKeyUp(View view, Editable content, int keyCode, KeyEvent event) {
        return keyListener.onKeyUp(view, content, keyCode, event);
    }

    @Override
    public boolean onKeyOther(View view, Editable content, KeyEvent event) {
        return keyListener.onKeyOther(view, content, event);
    }

    @Override
    public void clearMetaKeyState(View view, Editable content, int states) {
        keyListener.clearMetaKeyState(view, content, states);
    }
}

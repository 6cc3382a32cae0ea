/*
 * Decorates a text view's transformation: the original method, if any, runs first, and its output
 * is passed through EmojiCompat only after a successful load. Focus changes pass through to the
 * original method.
 */
package androidx.emoji2.widget;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * Runs the original transformation, then EmojiCompat over its result once EmojiCompat has loaded.
 */
public class EmojiTransformationMethod implements TransformationMethod {
    public final TransformationMethod originalMethod;

    public EmojiTransformationMethod(TransformationMethod originalMethod) {
        this.originalMethod = originalMethod;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // In the layout editor even the original transformation is skipped.
        if (view.isInEditMode())
            return source;
        // A null original method means the source itself is the text.
        CharSequence text = originalMethod == null ? source : originalMethod.getTransformation(source, view);
        // A null result is returned as is, and so is text shown before EmojiCompat has loaded.
        if (text == null || !EmojiCompat.isConfigured() || EmojiCompat.get().getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED)
            return text;
        return EmojiCompat.get().process(text);
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        // Without an original method there is nothing to notify.
        if (originalMethod != null)
            originalMethod.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
    }
}

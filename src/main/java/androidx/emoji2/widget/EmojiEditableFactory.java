/*
 * Holds the one shared factory: a lock object and a volatile field that keeps the single instance.
 */
package androidx.emoji2.widget;

import android.text.Editable;

/**
 * The one editable factory that every EmojiEditTextHelper installs; it is created on first use.
 */
public class EmojiEditableFactory extends Editable.Factory {
    public static final Object instanceLock = new Object();
    public static volatile EmojiEditableFactory instance;
}

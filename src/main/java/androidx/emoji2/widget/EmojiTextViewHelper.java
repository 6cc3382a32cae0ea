/*
 * Keeps a TextView's transformation method and input filter array in step with an enabled flag, so
 * emoji processing can be switched on and off. EnabledTextViewHelper does the work: updateEnabled
 * stores the flag, then rewrites both values through wrapTransformationMethod and applyFilters.
 * Those two add emoji wrappers when the flag is on and strip them when it is off.
 * GatedTextViewHelper owns an EnabledTextViewHelper and forwards to it only while EmojiCompat
 * reports itself configured; otherwise it leaves the widget's values untouched.
 */
package androidx.emoji2.widget;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;
import androidx.core.util.Preconditions;

public final class EmojiTextViewHelper {
    public final TextViewHelperBase helper;

    public EmojiTextViewHelper(TextView textView, boolean expectInitializedEmojiCompat) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        // Without the guarantee that EmojiCompat is set up, the gated helper is used so nothing is
        // wrapped before configuration.
        if (!expectInitializedEmojiCompat) {
            this.helper = new GatedTextViewHelper(textView);
        } else {
            this.helper = new EnabledTextViewHelper(textView);
        }
    }

    public static class TextViewHelperBase {
        public InputFilter[] applyFilters(InputFilter[] filters) {
            throw null;
        }

        public boolean isEnabled() {
            throw null;
        }

        public void setEnabled(boolean enabled) {
            throw null;
        }

        public void updateEnabled(boolean enabled) {
            throw null;
        }

        public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            throw null;
        }
    }

    public static class EnabledTextViewHelper extends TextViewHelperBase {
        public boolean enabled;
        public final EmojiInputFilter filter;
        public final TextView textView;

        public EnabledTextViewHelper(TextView textView) {
            this.textView = textView;
            // Starts enabled; this class's updateEnabled and the gated helper's updateEnabled are
            // the only places that change it.
            this.enabled = true;
            this.filter = new EmojiInputFilter(textView);
        }

        @Override
        public boolean isEnabled() {
            return this.enabled;
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Only true has an effect, re-wrapping the current transformation method; false
            // neither stores the flag nor unwraps anything.
            if (enabled) {
                this.textView.setTransformationMethod(wrapTransformationMethod(this.textView.getTransformationMethod()));
            }
        }

        @Override
        public void updateEnabled(boolean enabled) {
            this.enabled = enabled;
            // The flag is stored first because both wrapping calls read it to decide whether to
            // add or remove emoji handling.
            this.textView.setTransformationMethod(wrapTransformationMethod(this.textView.getTransformationMethod()));
            this.textView.setFilters(applyFilters(this.textView.getFilters()));
        }

        // Removes the emoji filters when disabled, appends this helper's filter when enabled
        @Override
        public InputFilter[] applyFilters(InputFilter[] filters) {
            if (!this.enabled) {
                // Used as a set of array indices to drop. For example, [A, E1, B, E2] holding two
                // EmojiInputFilter instances yields [A, B], so filters belonging to other helpers
                // are removed too.
                SparseArray<InputFilter> indicesToRemove = null;
                for (int i = 0; i < filters.length; i++) {
                    InputFilter filter = filters[i];
                    if (filter instanceof EmojiInputFilter) {
                        if (indicesToRemove == null) {
                            indicesToRemove = new SparseArray<>(1);
                        }
                        indicesToRemove.put(i, filter);
                    }
                }
                if (indicesToRemove == null) {
                    // With nothing to remove, the same array instance is returned.
                    return filters;
                }
                InputFilter[] newFilters = new InputFilter[filters.length - indicesToRemove.size()];
                int newSize = filters.length;
                int newIdx = 0;
                // Walks the original indices, copying each one not marked for removal.
                for (int i2 = 0; i2 < newSize; i2++) {
                    if (indicesToRemove.indexOfKey(i2) < 0) {
                        newFilters[newIdx] = filters[i2];
                        newIdx++;
                    }
                }
                return newFilters;
            } else {
                for (int i = 0; i < filters.length; i++) {
                    // Identity check against this helper's own filter, so an EmojiInputFilter from
                    // another helper does not stop this one being appended: [A, B] becomes [A, B,
                    // filter].
                    if (filters[i] == this.filter) {
                        return filters;
                    }
                }
                InputFilter[] newFilters2 = new InputFilter[filters.length + 1];
                int inputFiltersCount = filters.length;
                System.arraycopy(filters, 0, newFilters2, 0, inputFiltersCount);
                newFilters2[inputFiltersCount] = this.filter;
                return newFilters2;
            }
        }

        @Override
        public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            if (!this.enabled) {
                // When disabled, unwraps one level back to the method that was wrapped; anything
                // else, including null, is returned as is.
                return transformationMethod instanceof EmojiTransformationMethod ? ((EmojiTransformationMethod) transformationMethod).originalMethod : transformationMethod;
            }
            boolean z = transformationMethod instanceof EmojiTransformationMethod;
            // When enabled, wraps once, including a null method, but leaves an already wrapped
            // method and any password transformation as they are.
            if (!z && !(transformationMethod instanceof PasswordTransformationMethod)) {
                return new EmojiTransformationMethod(transformationMethod);
            }
            return transformationMethod;
        }
    }

    // Delegates only once EmojiCompat has been configured
    public static class GatedTextViewHelper extends TextViewHelperBase {
        public final EnabledTextViewHelper delegate;

        public GatedTextViewHelper(TextView textView) {
            this.delegate = new EnabledTextViewHelper(textView);
        }

        @Override
        public boolean isEnabled() {
            return this.delegate.enabled;
        }

        /**
         * Read on every call, so the helper begins forwarding as soon as EmojiCompat is
         * configured, with no re-creation needed.
         */
        public final boolean isEmojiUnavailable() {
            return !EmojiCompat.isConfigured();
        }

        @Override
        public void setEnabled(boolean enabled) {
            if (!isEmojiUnavailable()) {
                this.delegate.setEnabled(enabled);
            }
        }

        @Override
        public void updateEnabled(boolean enabled) {
            if (!isEmojiUnavailable()) {
                this.delegate.updateEnabled(enabled);
            } else {
                // Records the flag without touching the widget, so isEnabled reports it and later
                // forwarded calls use it.
                this.delegate.enabled = enabled;
            }
        }

        @Override
        public InputFilter[] applyFilters(InputFilter[] filters) {
            if (isEmojiUnavailable()) {
                // While unconfigured, the same filter array instance passes through unchanged.
                return filters;
            }
            return this.delegate.applyFilters(filters);
        }

        @Override
        public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            if (isEmojiUnavailable()) {
                return transformationMethod;
            }
            return this.delegate.wrapTransformationMethod(transformationMethod);
        }
    }
}

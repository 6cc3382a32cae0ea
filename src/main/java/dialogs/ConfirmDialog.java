/*
 * OK calls onDeleteConfirmed, Cancel calls onDialogCancelled, and any dismissal calls
 * onDialogDismissed, all on the host activity. The dialog carries no arguments, so the host must
 * know what is being deleted.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dravera.globussmarthouse.R;

/**
 * Asks to confirm a deletion. The answer goes to the host activity, which hands it to the screen
 * that asked.
 */
public class ConfirmDialog extends DialogFragment {
    public interface ConfirmListener {
        void onDeleteConfirmed(DialogFragment dialog);

        /**
         * The defaults do nothing, so a listener only has to implement the confirm callback.
         */
        default void onDialogCancelled(DialogFragment dialog) {
        }

        default void onDialogDismissed(DialogFragment dialog) {
        }
    }

    private ConfirmListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement ConfirmListener, or attaching throws ClassCastException.
        listener = (ConfirmListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.confirm_delete)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onDeleteConfirmed(this))
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onDialogCancelled(this))
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // This also runs after either button closes the dialog, so the listener gets both the
        // button callback and onDialogDismissed.
        super.onDismiss(dialog);
        if (listener != null)
            listener.onDialogDismissed(this);
    }
}

/*
 * Wraps a single SeekBar in an AlertDialog whose OK and Cancel buttons report to the listener.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.SeekBar;

/**
 * Picks a level from 0 to max with a slider; OK hands it to the listener.
 */
public class LevelPickerDialog extends AlertDialog {
    public interface Listener {
        void onPicked(int id, int value);
        void cancel();
    }

    public final SeekBar seekBar;

    public LevelPickerDialog(Context context, final Listener listener, int level, boolean cancelable, int max) {
        super(context);
        seekBar = new SeekBar(context);
        // The maximum is set before the progress because SeekBar clamps progress to its current
        // maximum: with the default of 100, a level of 150 for a max of 255 would show as 100.
        seekBar.setMax(max);
        seekBar.setProgress(level);
        setView(seekBar);
        setCancelable(cancelable);
        // The value is read when OK is pressed, so it is the slider's final position; the id is
        // always 0.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (d, which) -> listener.onPicked(0, seekBar.getProgress()));
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (d, which) -> listener.cancel());
    }
}

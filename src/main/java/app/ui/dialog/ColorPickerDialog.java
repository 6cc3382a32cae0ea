/*
 * Builds one horizontal row of square swatches, one per COLORS entry, plus a Cancel button;
 * tapping a swatch reports its colour and closes the dialog.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Picks a colour from a palette: tapping a swatch hands its colour to the listener.
 */
public class ColorPickerDialog extends AlertDialog {
    public interface Listener {
        void onPicked(int id, int color);
        void cancel();
    }

    /**
     * The swatches appear on screen in this array's order.
     */
    public static final int[] COLORS = {Color.WHITE, Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.GRAY, Color.BLACK};

    public ColorPickerDialog(Context context, final Listener listener, int color, boolean cancelable) {
        super(context);
        LinearLayout palette = new LinearLayout(context);
        // 40 dp in pixels: at density 2 each swatch is 80 by 80 px.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        for (final int swatch : COLORS) {
            View view = new View(context);
            view.setBackgroundColor(swatch);
            view.setOnClickListener(v -> {
                // The id passed to the listener is always 0 here.
                listener.onPicked(0, swatch);
                dismiss();
            });
            palette.addView(view, new LinearLayout.LayoutParams(size, size));
        }
        setView(palette);
        setCancelable(cancelable);
        // Only this button reports cancel; closing with Back while cancelable does not call the
        // listener.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (d, which) -> listener.cancel());
    }
}

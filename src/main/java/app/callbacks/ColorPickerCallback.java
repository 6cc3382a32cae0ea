/*
 * Receives a color from the picker dialog and applies it to the home fragment's selected object.
 * The object gets the color as a hex string, while the name-color layout is tinted with the raw
 * int.
 */
package app.callbacks;

import com.dravera.globussmarthouse.HomeFragment;

import app.ui.util.ColorUtil;
import app.ui.dialog.ColorPickerDialog;

public class ColorPickerCallback implements ColorPickerDialog.Listener{
    public final HomeFragment fragment;
    @Override
    public void onPicked(int dialogId, int color) {
        String test = ColorUtil.toHex(color);
        // With nothing selected, the picked color is dropped. cancel also does nothing.
        if (fragment.selectedObj != null) {
            fragment.selectedObj.nameColor = test;
            fragment.refreshView();
            fragment.nameColorLayout.setBackgroundColor(color);
        }
    }
    @Override
    public void cancel() {}
    public ColorPickerCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }
}

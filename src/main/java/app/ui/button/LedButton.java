/*
 * Drives an LED colour tile. A tile tap turns a lit LED off by sending "000000", or opens the
 * colour picker when the state is not true; an icon tap always opens the picker. A picked colour
 * reaches applyColor, which stores it as hex text in textValue, tints the icon and sends the
 * value. refreshView parses textValue back to tint the icon and to choose ON, OFF or the raw text.
 * Each action runs only when isButtonEnabled() and selectionPossible are both false; otherwise
 * ButtonView handles the click.
 */
package app.ui.button;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;

import androidx.core.content.ContextCompat;

import com.dravera.globussmarthouse.R;

import app.common.BoolUtils;
import app.homeobj.LedObject;
import app.ui.dialog.ColorPickerDialog;
import app.ui.util.ColorUtil;

public class LedButton extends ButtonView {
    @Override
    public void bindViews()
    {
        super.bindViews();
        iconButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_led_24));
    }

    @Override
    public void onButtonClick() {
        // Normal control happens only when neither the enabled flag nor selection mode is set; in
        // either mode the tap goes to ButtonView's handler.
        if (!isButtonEnabled() && !selectionPossible)
        {

            LedObject ledObj = getLedObj();

            if (ledObj != null) {
                if (BoolUtils.isTrue(ledObj.getState())) {
                    // The tint is cleared at once and textValue is overwritten before sending, so
                    // a refresh that still sees a true state parses "#000000" as opaque black.
                    iconButton.setColorFilter(null);
                    ledObj.textValue = "000000";
                    ledObj.onValueChange(ledObj.uid, "000000");
                    statusText.setText("Update...");
                    updateHome();
                } else {
                    // When the state is not true, the tile tap behaves like an icon tap and opens
                    // the picker.
                    onIconClick();
                }
            }
        }
        else
        {
            super.onButtonClick();
        }
    }

    @Override
    public void onIconClick() {
        if (!isButtonEnabled() && !selectionPossible)
        {
            LedObject ledObj = getLedObj();

            if (ledObj != null) {
                ColorPickerDialog.Listener clPl = new ColorPickerDialog.Listener() {

                    @Override
                    public void onPicked(int id, int c) {
                        applyColor(c);
                    }

                    @Override
                    public void cancel() {
                    }
                };

                // An unparsable textValue leaves 0 as the picker's starting colour.
                int color = 0;

                try {
                    color = Color.parseColor("#" + ledObj.textValue);
                }
                catch(Exception ex)
                {

                }

                // Picking calls applyColor with the chosen int; cancelling changes nothing. The
                // last argument is passed to the dialog as given.
                ColorPickerDialog cLD = new ColorPickerDialog(getContext(), clPl, color, false);
                cLD.show();

                // This sends the current textValue as soon as the picker is shown. The picked
                // colour is sent separately through applyColor.
                ledObj.onValueChange(ledObj.uid, ledObj.textValue);
                statusText.setText("Update...");
                updateHome();
            }
        }
        else
        {
            // Outside control mode an icon tap is handled as a tile tap by ButtonView's
            // onButtonClick.
            super.onButtonClick();
        }
    }


    @Override
    public void refreshView() {

        String text = "---";
        LedObject ledObj = getLedObj();

        if (ledObj != null) {
            refreshHome();
            if (ledObj.getState() != null) {
                if (BoolUtils.isTrue(ledObj.getState())) {
                    int color = 0;

                    try {
                        // textValue is stored without the '#'. For example, "FF8800" parses to the
                        // opaque colour 0xFFFF8800.
                        color = Color.parseColor("#" + ledObj.textValue);
                        iconButton.setColorFilter(color);
                        text = "ON";
                    }
                    catch(Exception ex)
                    {
                        // A malformed textValue keeps "---", records the message in errorText and
                        // clears the tint.
                        ledObj.errorText = ex.getMessage();
                        iconButton.setColorFilter(null);
                    }


                } else {

                    text = "OFF";
                    iconButton.setColorFilter(null);
                }
            }
            else
            {
                // With no state, the raw textValue is shown as the status.
                text = ledObj.textValue;
                iconButton.setColorFilter(null);
            }
        }
        // Every outcome goes through translateState, including "---" and the raw textValue.
        statusText.setText(translateState (text));
        super.refreshView();
    }

    /**
     * Stores ColorUtil.toHex's result as textValue, which refreshView later parses after prefixing
     * '#'. The icon is tinted immediately, before any state update arrives. Nothing happens when
     * the home object is not an LedObject.
     */
    public void applyColor(int color)
    {
        String hex = ColorUtil.toHex(color);

        LedObject ledObj = getLedObj();

        if (ledObj != null) {
            ledObj.textValue = hex;
            iconButton.setColorFilter(color);
            ledObj.onValueChange(ledObj.uid, ledObj.textValue);
            statusText.setText("Update...");
            updateHome();
        }
    }


    public LedButton(Context context) {
        super(context);

        // bindViews runs after inflate so that it works on the inflated layout; this class's
        // override puts the LED drawable on iconButton.
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_led_obj_item, this);
        bindViews();
    }

    private LedObject getLedObj() {
        if (buttonObj != null && buttonObj.getHomeObject() != null) {
            if (buttonObj.getHomeObject() instanceof LedObject) {
                return (LedObject) buttonObj.getHomeObject();
            }
        }
        return null;
    }
}

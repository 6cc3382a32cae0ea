/*
 * Shows a fan's on/off state, optionally with its value, and re-sends that value on tap.
 * refreshView tints the icon and writes a translated "ON" or "OFF"; when showValue is set, the raw
 * value is appended on a second line. In normal mode onButtonClick passes the object's text form
 * to onValueChange, shows "Update..." and calls updateHome. In enabled or selection mode the base
 * class takes the click.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import app.common.BoolUtils;
import app.homeobj.FanObj;

import com.dravera.globussmarthouse.R;

public class FanButton extends ButtonView {

    @Override
    public void onButtonClick() {
        if (isButtonEnabled() || selectionPossible) {
            super.onButtonClick();
        } else {

            // With no FanObj bound, the tap has no effect.
            FanObj fanObj = getFanObj();
            if (fanObj != null) {
                // The fan's own toText value is sent under its uid. The literal "Update..." stays
                // until refreshView rewrites it.
                fanObj.onValueChange(fanObj.uid, fanObj.toText());
                statusText.setText("Update...");
                updateHome();
            }
        }
    }

    private FanObj getFanObj() {
        if ((buttonObj != null) && (buttonObj.getHomeObject() != null) &&
                (buttonObj.getHomeObject() instanceof FanObj)) return (FanObj) buttonObj.getHomeObject();
        return null;
    }

    @Override
    public void refreshView() {
        String stateStr = "---";
        FanObj fanObj = getFanObj();
        if (fanObj != null) {
            refreshHome();
            Boolean state = fanObj.getState();
            // A null state keeps "---". There is no statusText fallback.
            if (state != null) {
                if (BoolUtils.isTrue(state)) {
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorActive));
                    stateStr = "ON";
                } else {
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorOff));
                    stateStr = "OFF";
                }
            }

            // Translated here, before the value is appended, so the value text itself never passes
            // through translateState.
            stateStr = translateState(stateStr);

            if (showValue) {
                // For example, state true with value 3 shows the translation of "ON", a newline,
                // then 3.
                stateStr = stateStr + "\n" + fanObj.value;
            }

        }
        // Set without translateState because stateStr is already translated. With no fan object,
        // "---" is shown as it is.
        statusText.setText(stateStr);
        super.refreshView();
    }

    public FanButton(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_fan_obj_item, this);
        bindViews();
    }

}

/*
 * Shows a fire sensor's state on a button. refreshView reads the FireObj behind the bound button
 * object. A true state tints the icon red and shows "ACTIVE"; false gives the off colour and
 * "NORMAL". An unknown state falls back to statusText, and every text is passed through
 * translateState. The constructor inflates the fire layout into this view and binds the shared
 * views. Clicks go to the base class.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import app.common.BoolUtils;
import app.homeobj.FireObj;

import com.dravera.globussmarthouse.R;

public class FireButton extends ButtonView {

    /**
     * Null when no button object is bound or its home object is not a FireObj. refreshView then
     * shows "---".
     */
    private FireObj getFireObj() {
        if ((buttonObj != null) && (buttonObj.getHomeObject() != null) &&
                (buttonObj.getHomeObject() instanceof FireObj)) return (FireObj) buttonObj.getHomeObject();
        else return null;
    }

    @Override
    public void refreshView() {
        String stateStr = "---";
        FireObj fireObj = getFireObj();
        if (fireObj != null) {
            refreshHome();
            Boolean state = fireObj.getState();
            String defaultValue = fireObj.statusText;
            // A null state shows statusText and leaves the icon's colour filter as it was.
            if (state != null) {
                if (BoolUtils.isTrue(state)) {
                    // Red rather than the active colour marks a triggered sensor, as in the smoke
                    // button.
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorRed));
                    stateStr = "ACTIVE";
                } else {
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorOff));
                    stateStr = "NORMAL";
                }
            } else
                stateStr = defaultValue;
        }
        // Translated after the branch, so the placeholder and the statusText fallback are
        // translated too.
        statusText.setText(translateState(stateStr));
        super.refreshView();
    }

    public FireButton(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_fire_obj_item, this);
        bindViews();
    }
}

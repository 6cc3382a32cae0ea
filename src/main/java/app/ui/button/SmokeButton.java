/*
 * Shows a smoke sensor's state on a button. refreshView reads the SmokeObj behind the bound button
 * object. A true state gives a red icon and "ACTIVE"; false gives the off colour and "NORMAL". An
 * unknown state falls back to statusText, and the chosen text passes through translateState. The
 * constructor inflates the smoke layout into this view and binds the shared views. Clicks go to
 * the base class.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import app.common.BoolUtils;
import app.homeobj.SmokeObj;

import com.dravera.globussmarthouse.R;

public class SmokeButton extends ButtonView {

    /**
     * Null when no button object is bound or its home object is not a SmokeObj, so refreshView
     * shows "---".
     */
    private SmokeObj getSmokeObj() {
        if ((buttonObj != null) && (buttonObj.getHomeObject() != null) &&
                (buttonObj.getHomeObject() instanceof SmokeObj)) return (SmokeObj) buttonObj.getHomeObject();
        else return null;
    }

    @Override
    public void refreshView() {
        String stateStr = "---";
        SmokeObj smokeObj = getSmokeObj();
        if (smokeObj != null) {
            refreshHome();
            Boolean state = smokeObj.getState();
            String defaultValue = smokeObj.statusText;
            // A null state shows statusText and leaves the icon's colour filter as it was.
            if (state != null) {
                if (BoolUtils.isTrue(state)) {
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorRed));
                    stateStr = "ACTIVE";
                } else {
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorOff));
                    stateStr = "NORMAL";
                }
            } else
                stateStr = defaultValue;
        }
        // The "---" placeholder and the statusText fallback are translated like the state keys.
        statusText.setText(translateState(stateStr));
        super.refreshView();
    }

    public SmokeButton(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_smoke_obj_item, this);
        bindViews();
    }
}

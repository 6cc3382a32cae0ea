/*
 * Shows an electrical circuit's on/off state on a button. refreshView reads the ElectricityObj
 * behind the bound button object and tints the icon with the active colour and "ON" when the state
 * is true, or the off colour and "OFF" when false. The chosen text, or statusText when the state
 * is unknown, passes through translateState. The constructor inflates the electricity layout into
 * this view and binds the shared views.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import app.common.BoolUtils;
import app.homeobj.ElectricityObj;

import com.dravera.globussmarthouse.R;

public class ElectricityButton extends ButtonView {

    /**
     * Returns null unless the button object is present and its home object is an ElectricityObj.
     * In that case refreshView skips refreshHome and shows the "---" placeholder.
     */
    private ElectricityObj getElectricityObj() {
        if ((buttonObj != null) && (buttonObj.getHomeObject() != null) &&
                (buttonObj.getHomeObject() instanceof ElectricityObj))
            return (ElectricityObj) buttonObj.getHomeObject();
        else return null;
    }

    @Override
    public void refreshView() {
        String stateStr = "---";
        ElectricityObj electricObj = getElectricityObj();
        if (electricObj != null) {
            refreshHome();
            Boolean state = electricObj.getState();
            String defaultValue = electricObj.statusText;
            // A null state falls back to statusText, and the icon's colour filter keeps its
            // previous value.
            if (state != null) {
                if (BoolUtils.isTrue(state)) {
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorActive));
                    stateStr = "ON";
                } else {
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorOff));
                    stateStr = "OFF";
                }
            } else
                stateStr = defaultValue;
        }
        // The placeholder, the ON/OFF keys and the statusText fallback are all translated the same
        // way before display.
        statusText.setText(translateState(stateStr));
        super.refreshView();
    }

    public ElectricityButton(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view itself, so bindViews finds its children.
        inflater.inflate(R.layout.button_electricity_obj_item, this);
        bindViews();
    }

}

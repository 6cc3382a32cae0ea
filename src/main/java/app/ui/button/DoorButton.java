/*
 * Shows a door's state on a home-screen button. The constructor inflates the door layout into this
 * view and binds the shared views. refreshView reads the DoorObj behind the bound button object,
 * tints the icon and writes a translated status: true gives the active colour and "OPEN", false
 * gives the off colour and "CLOSE". Clicks are left to the base class.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import app.common.BoolUtils;
import app.homeobj.DoorObj;

import com.dravera.globussmarthouse.R;

public class DoorButton extends ButtonView {

    /**
     * Yields the DoorObj only when the button object holds one. A missing button object, a missing
     * home object or a home object of another type all give null.
     */
    private DoorObj getDoorObj() {
        if ((buttonObj != null) && (buttonObj.getHomeObject() != null) &&
                (buttonObj.getHomeObject() instanceof DoorObj)) return (DoorObj) buttonObj.getHomeObject();
        else return null;
    }

    @Override
    public void refreshView() {
        // Placeholder kept when no door object is bound; it still passes through translateState
        // below.
        String stateStr = "---";
        DoorObj doorObj = getDoorObj();
        if (doorObj != null) {
            refreshHome();
            Boolean state = doorObj.getState();
            String defaultValue = doorObj.statusText;
            // With no state, the object's statusText is shown and the icon's colour filter is
            // left as it was.
            if (state != null) {
                if (BoolUtils.isTrue(state)) {
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorActive));
                    stateStr = "OPEN";
                } else {
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorOff));
                    stateStr = "CLOSE";
                }
            } else
                stateStr = defaultValue;
        }
        // Every shown text, the placeholder and a statusText fallback included, goes through
        // translateState.
        statusText.setText(translateState(stateStr));
        // The base refresh runs after the status text is set.
        super.refreshView();
    }

    public DoorButton(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children to the button before
        // bindViews runs.
        inflater.inflate(R.layout.button_door_obj_item, this);
        bindViews();
    }
}

/*
 * Shows a socket's on/off state and switches it on tap. refreshView reads the SocketObj behind the
 * button and tints the icon active or off, writing a translated "ON" or "OFF", or the object's
 * statusText when the state is unknown. In normal mode onButtonClick stores the opposite value on
 * the object, sends the command, shows "Update..." and calls updateHome.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import app.common.BoolUtils;
import app.homeobj.SocketObj;

import com.dravera.globussmarthouse.R;

public class SocketButton extends ButtonView {

    /**
     * Returns the SocketObj only when the bound button object's home object is one. Otherwise it
     * returns null, so clicks do nothing and refreshView shows "---".
     */
    private SocketObj getSocketObj() {
        if ((buttonObj != null) && (buttonObj.getHomeObject() != null) &&
                (buttonObj.getHomeObject() instanceof SocketObj)) return (SocketObj) buttonObj.getHomeObject();
        else return null;
    }

    @Override
    public void onButtonClick() {
        // In enabled or selection mode the base class handles the tap and no command is sent.
        if (isButtonEnabled() || selectionPossible) {
            super.onButtonClick();
        } else {

            SocketObj socketObj = getSocketObj();
            if (socketObj != null) {
                // value must be set before onCommand, which receives only the uid. A socket that
                // is on gets the off value, any other the on value.
                socketObj.value = BoolUtils.isTrue(socketObj.getState()) ? socketObj.valueOff : socketObj.valueOn;
                socketObj.onCommand(socketObj.uid);
                // The literal "Update..." stays until refreshView rewrites it.
                statusText.setText("Update...");
                updateHome();
            }
        }
    }

    @Override
    public void refreshView() {
        String stateStr = "---";
        SocketObj socketObj = getSocketObj();
        if (socketObj != null) {
            refreshHome();
            Boolean state = socketObj.getState();
            String defaultValue = socketObj.statusText;
            // A null state shows statusText and leaves the icon's colour filter unchanged.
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
        // Every shown text, the placeholder and the statusText fallback included, goes through
        // translateState.
        statusText.setText(translateState(stateStr));
        super.refreshView();
    }

    public SocketButton(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_socket_obj_item, this);
        bindViews();
    }
}

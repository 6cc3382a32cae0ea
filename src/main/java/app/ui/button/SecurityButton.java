/*
 * Shows an alarm system's state on a button and re-sends it on tap. refreshView maps the
 * SecurityObject's state and alarm flag to three cases: state true with the alarm flag set gives
 * red and "ALARM"; state true without it gives green and "ON"; state false gives the off colour
 * and "OFF". Outside enabled and selection mode, a tap passes the object's own text value to
 * onValueChange, shows an in-progress message and calls updateHome.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import app.common.BoolUtils;
import app.homeobj.SecurityObject;
import app.util.StringUtils;

import com.dravera.globussmarthouse.R;

public class SecurityButton extends ButtonView {

    @Override
    public void onButtonClick() {
        if (isButtonEnabled() || selectionPossible) {
            super.onButtonClick();
        } else {

            // With no SecurityObject bound, the tap is ignored.
            SecurityObject securityObject = getSecurityObj();
            if (securityObject != null) {
                // The object's current toText value is handed to onValueChange under its own uid.
                securityObject.onValueChange(securityObject.uid, securityObject.toText());
                // The in-progress text comes from a string resource through StringUtils, unlike
                // the literal "Update..." in the fan and socket buttons. It stays until
                // refreshView rewrites it.
                statusText.setText(StringUtils.getStringOrEmpty(getContext(), R.string.update_inprocess_text));
                updateHome();
            }
        }
    }

    /**
     * Null unless the home object is a SecurityObject, which leaves the "---" placeholder in
     * refreshView.
     */
    private SecurityObject getSecurityObj() {
        if ((buttonObj != null) && (buttonObj.getHomeObject() != null) &&
                (buttonObj.getHomeObject() instanceof SecurityObject)) return (SecurityObject) buttonObj.getHomeObject();
        else return null;
    }

    @Override
    public void refreshView() {
        String stateStr = "---";
        SecurityObject securityObj = getSecurityObj();
        if (securityObj != null) {
            refreshHome();
            Boolean state = securityObj.getState();
            // A null state leaves "---". Unlike most buttons here, there is no statusText
            // fallback, and the icon filter is unchanged.
            if (state != null) {
                if (BoolUtils.isTrue(state)) {
                    // alarmState is consulted only while the state is true, so an alarm flag with
                    // the state off still shows "OFF".
                    if (BoolUtils.isTrue(securityObj.alarmState)) {
                        iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorRed));
                        stateStr = "ALARM";
                    } else {
                        iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorGreen));
                        stateStr = "ON";
                    }
                } else {
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorOff));
                    stateStr = "OFF";
                }
            }
        }
        // The placeholder and all three keys go through translateState.
        statusText.setText(translateState(stateStr));
        super.refreshView();
    }

    public SecurityButton(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_security_obj_item, this);
        bindViews();
    }
}

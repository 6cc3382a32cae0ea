/*
 * Shows an alarm home object as a button whose status and icon tint follow its on/off state, and
 * whose click asks the object to change its value. refreshView reads the state and tints the icon,
 * then defers to the base styling. onButtonClick falls back to the base behaviour while the button
 * is enabled or selectable.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import com.dravera.globussmarthouse.R;

import app.common.BoolUtils;
import app.homeobj.AlarmObj;
import app.model.Device;

public class AlarmButtonView extends ButtonView {

    public AlarmButtonView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.button_alarm_obj_item, this);
        bindViews();
    }

    @Override
    public void refreshView() {
        String state = "---";

        AlarmObj obj = getAlarmObj();
        if (obj != null) {
            refreshHome();

            // With a null state neither the tint nor the "---" status is changed, so the icon
            // keeps whatever filter it had before.
            if (obj.getState() != null)
                if (BoolUtils.isTrue(obj.getState())) {
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorRed));
                    state = "ON";
                } else {
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorOff));
                    state = "OFF";
                }
        }

        statusText.setText(translateState(state));

        super.refreshView();
    }

    private AlarmObj getAlarmObj()
    {
        Device device = buttonObj;
        if(device != null) {
            if (device.getHomeObject() != null && device.getHomeObject() instanceof AlarmObj)
                return (AlarmObj) device.getHomeObject();
        }

        return null;
    }

    @Override
    public void onButtonClick() {
        if(isButtonEnabled() || selectionPossible)
            super.onButtonClick();
        else {
            AlarmObj obj = getAlarmObj();
            if (obj != null) {
                // Passes the object's own text form back as the new value, then marks the status
                // as updating and requests fresh state through updateHome.
                obj.onValueChange(obj.uid, obj.toText());
                statusText.setText("Update...");
                updateHome();
            }
        }
    }
}

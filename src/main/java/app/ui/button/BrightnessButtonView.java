/*
 * Shows a brightness home object's value text in the status line, refreshing the object first and
 * leaving name, frame and background to the base class.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import com.dravera.globussmarthouse.R;

import app.homeobj.BrightnessObj;
import app.model.Device;

public class BrightnessButtonView extends ButtonView {

    public BrightnessButtonView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.button_brightness_obj_item, this);
        bindViews();
    }

    @Override
    public void refreshView() {
        String state = "---";

        BrightnessObj obj = getBrightnessObj();
        if (obj != null) {
            refreshHome();

            // The value text is shown as given, not passed through translateState. With showValue
            // on, the raw value follows on a second line below the text. Without an object the
            // status stays "---".
            state = obj.getValueText();
            if (showValue)
                state = state + "\n" + obj.value;
        }

        statusText.setText(state);

        super.refreshView();
    }

    private BrightnessObj getBrightnessObj()
    {
        Device device = buttonObj;
        if(device != null) {
            if (device.getHomeObject() != null && device.getHomeObject() instanceof BrightnessObj)
                return (BrightnessObj) device.getHomeObject();
        }

        return null;
    }
}

/*
 * Humidity reading: an AnalogObj shown by a HumidityObjectButton and saved as "HumidityObj", with
 * no on or off state.
 */
package app.homeobj;

import android.content.Context;

import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.HumidityObjectButton;

public class HumidityObject extends AnalogObj {
    public HumidityObject() {
        super(null, null);

        // The 0 to 100 range goes under VALUE_MIN_FLOAT and VALUE_MAX_FLOAT, which are separate
        // from the push limits set by HomeObject.
        properties.put("VALUE_MIN_FLOAT", "" + 0.0F);
        properties.put("VALUE_MAX_FLOAT", "" + 100.0F);
    }

    @Override
    public Profile copy(boolean newUid) {
        HumidityObject b = new HumidityObject();
        b.copyFrom(this, newUid);
        return b;
    }

    @Override
    public ButtonView createView(Context ctx) {
        return new HumidityObjectButton(ctx);
    }

    @Override
    public String getTypeName() {
        return "HumidityObj";
    }

    @Override
    public Boolean getState() {
        return null;
    }
}

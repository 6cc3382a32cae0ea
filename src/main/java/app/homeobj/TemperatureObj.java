/*
 * An analog temperature reading with a -45 to 45 range set through properties, no on/off state,
 * and a one-decimal Celsius label. In demo mode it replaces whatever the parent refresh produced
 * with a random reading.
 */
package app.homeobj;

import android.content.Context;

import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.TemperatureObjectButton;

import java.util.Random;

public class TemperatureObj extends AnalogObj {

    public TemperatureObj() {
        super(null, null);
        this.properties.put("VALUE_MIN_FLOAT", -45f + "");
        this.properties.put("VALUE_MAX_FLOAT", 45f + "");
    }

    @Override
    public String getTypeName() {
        return "TemperatureObj";
    }

    @Override
    public Boolean getState() {
        return null;
    }

    @Override
    public void refresh() {
        super.refresh();
        if(isDemo()) {
            // nextFloat is in [0, 1), so the demo value falls in [-20, 35).
            this.value = new Random().nextFloat() * 55f + -20f;
        }
    }

    @Override
    public String getValueText() {
        // Formatted in the default locale, so 21.37 shows as "21.4 ℃" or "21,4 ℃".
        return value != null ? String.format("%.1f", value) + " ℃" : "";
    }

    @Override
    public Profile copy(boolean state) {
        TemperatureObj res = new TemperatureObj();
        res.copyFrom(this, state);
        return res;
    }

    @Override
    public ButtonView createView(Context viewContext) {
        return new TemperatureObjectButton(viewContext);
    }
}

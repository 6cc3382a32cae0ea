/*
 * Shows a CO2 home object's reading in the status line and colours the title by how high the
 * reading is, then applies the base tile styling.
 */
package app.ui.button;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dravera.globussmarthouse.R;

import app.homeobj.Co2Obj;
import app.model.Device;
import app.ui.util.ColorUtil;

public class Co2ButtonView extends ButtonView {
    public TextView titleText;

    public Co2ButtonView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.button_co2_obj_item, this);
        bindViews();

        // Looked up after bindViews, once the layout is inflated. refreshView needs it whenever a
        // reading is present.
        titleText = findViewById(R.id.tvTitle);
    }

    @Override
    public void refreshView() {
        String state = "---";

        Co2Obj obj = getCO2Obj();
        if (obj != null) {
            refreshHome();

            // The thresholds apply to the integer part of the value: up to 400 is good, up to 1000
            // yellow, up to 5000 warn, and anything above is red. For example, 1200 is past 1000
            // and gets the warn colour. With no reading, the status stays "---" and the title
            // colour is left as it was.
            if (obj.value != null) {
                int value = obj.value.intValue();

                state = obj.getValueText();
                int color = Color.RED;
                if (value <= 400)
                    color = ColorUtil.COLOR_GOOD;
                else if (value <= 1000)
                    color = Color.YELLOW;
                else if (value <= 5000)
                    color = ColorUtil.COLOR_WARN;

                titleText.setTextColor(color);
            }
        }

        statusText.setText(translateState(state));

        super.refreshView();
    }

    private Co2Obj getCO2Obj() {
        Device device = buttonObj;
        if (device != null) {
            if (device.getHomeObject() != null && device.getHomeObject() instanceof Co2Obj)
                return (Co2Obj) device.getHomeObject();
        }

        return null;
    }
}

/*
 * Shows a PM10 home object's reading in the status line and colours the title by how high the
 * reading is, then applies the base tile styling.
 */
package app.ui.button;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dravera.globussmarthouse.R;

import app.homeobj.Pm10Obj;
import app.model.Device;
import app.ui.util.ColorUtil;

public class Pm10ButtonView extends ButtonView {

    public TextView titleText;

    public Pm10ButtonView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.button_pm10_obj_item, this);
        bindViews();

        // Looked up after bindViews, once the layout is inflated. refreshView needs it whenever a
        // reading is present.
        titleText = findViewById(R.id.tvTitle);
    }

    @Override
    public void refreshView() {
        String state = "---";

        Pm10Obj obj = getPM10Obj();
        if (obj != null) {
            refreshHome();

            if (obj.value != null) {
                int value = obj.value.intValue();

                state = obj.getValueText();
                int color = Color.RED;
                // The thresholds apply to the integer part of the value: up to 75 gets the good
                // colour, up to 150 the warn colour, and anything higher red. For example, 100
                // gives warn and 151 gives red. A null value keeps "---" and leaves the title
                // colour unchanged.
                if (value <= 75)
                    color = ColorUtil.COLOR_GOOD;
                else if (value <= 150)
                    color = ColorUtil.COLOR_WARN;

                titleText.setTextColor(color);
            }
        }

        statusText.setText(translateState(state));

        super.refreshView();
    }

    private Pm10Obj getPM10Obj() {
        Device device = buttonObj;
        if (device != null) {
            if (device.getHomeObject() != null && device.getHomeObject() instanceof Pm10Obj)
                return (Pm10Obj) device.getHomeObject();
        }

        return null;
    }
}

/*
 * Shows a meter's reading. When the home object is a MeterObject with a non-null value, its
 * getValueText() becomes the status; otherwise the status is "---". Either text passes through
 * translateState before display.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import com.dravera.globussmarthouse.R;

import app.homeobj.MeterObject;

public class MeterButton extends ButtonView {
    @Override
    public void refreshView() {

        String text = "---";

        MeterObject meterObj = getMeterObj();

        if (meterObj != null) {
            refreshHome();
            // A null value keeps "---"; this class never changes the icon tint.
            if (meterObj.value != null) {
                text = meterObj.getValueText();
            }
        }

        statusText.setText(translateState (text));

        super.refreshView();
    }

    public MeterButton(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_meter_obj_item, this);
        bindViews();
    }

    private MeterObject getMeterObj() {
        if (buttonObj != null && buttonObj.getHomeObject() != null) {
            if (buttonObj.getHomeObject() instanceof MeterObject) {
                return (MeterObject) buttonObj.getHomeObject();
            }
        }
        return null;
    }
}

/*
 * Shows a humidity reading as the tile's status text, taken from the button's home object when
 * that object is a HumidityObject.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import app.homeobj.HumidityObject;

import com.dravera.globussmarthouse.R;

public class HumidityObjectButton extends ButtonView
{
    private HumidityObject getHumidityObj() {
        // instanceof is false for null, so a missing or different home object yields null and the
        // tile shows ---.
        if (buttonObj != null && buttonObj.getHomeObject()!= null && buttonObj.getHomeObject() instanceof HumidityObject)
            return (HumidityObject) buttonObj.getHomeObject();

        return null;
    }

    @Override
    public void refreshView() {

        String text = "---";

        HumidityObject humidityObj = getHumidityObj();
        if ( humidityObj != null) {
            refreshHome();
            // refreshHome runs before value is read. A value of 45.26 becomes "45.3 %", formatted
            // in the default locale.
            text = humidityObj.value != null ? "" + String.format("%.1f", humidityObj.value) +" %" :"---";
        }

        statusText.setText(translateState(text));

        // The status text is set before the base refresh runs.
        super.refreshView();
    }

    public HumidityObjectButton(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_humidity_obj_item, this);

        bindViews();
    }
}

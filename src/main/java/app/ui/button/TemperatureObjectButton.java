/*
 * Shows the temperature text of the button's home object as the tile's status, or --- when that
 * object is not a TemperatureObj.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import app.homeobj.TemperatureObj;

import com.dravera.globussmarthouse.R;

public class TemperatureObjectButton extends ButtonView
{
    private TemperatureObj getTemperatureObj() {
        // A null or different home object returns null, which leaves the default text in place.
        if (buttonObj != null && buttonObj.getHomeObject()!= null && buttonObj.getHomeObject() instanceof TemperatureObj)
            return (TemperatureObj) buttonObj.getHomeObject();
        return null;
    }

    @Override
    public void refreshView() {

        String text = "---";

        TemperatureObj temperatureObj = getTemperatureObj();
        if ( temperatureObj != null) {
            // The home object is refreshed before its text is read, and the status is set before
            // the base refresh runs.
            refreshHome();
            text =  temperatureObj.getValueText();
        }
        statusText.setText(translateState(text));

        super.refreshView();
    }

    public TemperatureObjectButton(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_temperature_obj_item, this);

        bindViews();
    }
}

/*
 * Shows a pressure reading from the PressureObj that is the bound button's home object. The
 * reading is the value's integer part followed by a millimetres-of-mercury unit, or "---" when
 * nothing is bound or no value is set.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import com.dravera.globussmarthouse.R;

import app.homeobj.PressureObj;

public class PressureButtonView extends ButtonView {

    public PressureButtonView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_pressure_obj_item, this);
        bindViews();
    }
    private PressureObj getPressureObj(){
        if (buttonObj != null && buttonObj.getHomeObject() != null) {
            if (buttonObj.getHomeObject() instanceof PressureObj) {
                return (PressureObj) buttonObj.getHomeObject();
            }
        }
        return null;
    }


    @Override
    public void refreshView() {

        String mmText = "---";
        PressureObj pressureObj = getPressureObj();
        if (pressureObj != null) {
            refreshHome();
            if (pressureObj.value!=null){
                // intValue drops the fraction, so 755.8 shows as 755.
                mmText = pressureObj.value.intValue() +" мм рт. ст.";
            }


        }
        statusText.setText(translateState(mmText));
        super.refreshView();
    }

}

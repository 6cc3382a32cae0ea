/*
 * A DiscreteObj variant that keeps the inherited threshold logic and changes only its type name
 * and its button view; copy builds an ElectricityObj so the copy keeps both.
 */
package app.homeobj;

import android.content.Context;

import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.ElectricityButton;

public class ElectricityObj extends DiscreteObj {

    public ElectricityObj() {
        super(null, null);
    }

    @Override
    public String getTypeName() {
        return "ElectricityObj";
    }

    @Override
    public Profile copy(boolean state) {
        DiscreteObj result =  new ElectricityObj();
        result.copyFrom(this, state);
        return result;
    }

    @Override
    public ButtonView createView(Context viewContext) {
        return new ElectricityButton(viewContext);
    }


}

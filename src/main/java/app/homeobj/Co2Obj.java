/*
 * CO2 reading with its own button view.
 */
package app.homeobj;

import android.content.Context;

import app.ui.button.ButtonView;
import app.ui.button.Co2ButtonView;

public class Co2Obj extends AnalogObj {
    public Co2Obj() {
        super(null, null);
    }

    @Override
    public String getTypeName() {
        // Differs from the class name; copying creates the object from this name.
        return "CO2Obj";
    }

    @Override
    public ButtonView createView(Context ctx) {
        return new Co2ButtonView(ctx);
    }
}

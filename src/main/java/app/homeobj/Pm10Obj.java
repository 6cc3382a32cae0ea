/*
 * PM10 reading with its own button view.
 */
package app.homeobj;

import android.content.Context;

import app.ui.button.ButtonView;
import app.ui.button.Pm10ButtonView;

public class Pm10Obj extends AnalogObj {
    public Pm10Obj() {
        super(null, null);
    }

    @Override
    public String getTypeName() {
        // Copying creates the object from this name.
        return "PM10Obj";
    }

    @Override
    public ButtonView createView(Context ctx) {
        return new Pm10ButtonView(ctx);
    }
}

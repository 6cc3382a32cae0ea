/*
 * Pressure reading with its own button view.
 */
package app.homeobj;

import android.content.Context;

import app.ui.button.ButtonView;
import app.ui.button.PressureButtonView;

public class PressureObj extends AnalogObj {
    public PressureObj() {
        super(null, null);
    }

    @Override
    public String getTypeName() {
        // AnalogObj.copy passes this name to HomeObject.create, so the name matters.
        return "PressureObj";
    }

    @Override
    public ButtonView createView(Context ctx) {
        return new PressureButtonView(ctx);
    }
}

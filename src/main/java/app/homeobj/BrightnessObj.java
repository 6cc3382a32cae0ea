/*
 * Brightness reading, shown with its own button view.
 */
package app.homeobj;

import android.content.Context;

import app.ui.button.ButtonView;
import app.ui.button.BrightnessButtonView;

public class BrightnessObj extends AnalogObj {
    public BrightnessObj() {
        super(null, null);
    }

    @Override
    public String getTypeName() {
        // AnalogObj.copy passes this name to HomeObject.create, so the name matters.
        return "BrightnessObj";
    }

    @Override
    public ButtonView createView(Context ctx) {
        return new BrightnessButtonView(ctx);
    }
}

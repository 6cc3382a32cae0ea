/*
 * PM2 reading with its own button view.
 */
package app.homeobj;

import android.content.Context;

import app.ui.button.ButtonView;
import app.ui.button.Pm2ButtonView;

public class Pm2Obj extends AnalogObj {
    public Pm2Obj() {
        super(null, null);
    }

    @Override
    public String getTypeName() {
        // Copying creates the object from this name.
        return "PM2Obj";
    }

    @Override
    public ButtonView createView(Context ctx) {
        return new Pm2ButtonView(ctx);
    }
}

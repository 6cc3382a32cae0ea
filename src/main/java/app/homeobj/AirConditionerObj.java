/*
 * Ties an air conditioner tile to SocketObj behaviour and its own button view, and copies by
 * building a fresh instance and then copying its fields.
 */
package app.homeobj;

import android.content.Context;

import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.AirConditionerButtonView;

public class AirConditionerObj extends SocketObj {
    public AirConditionerObj() {
        // Passes no uid and no name.
        super(null, null);
    }

    @Override
    public String getTypeName() {
        return "AirConditionerObj";
    }

    @Override
    public Profile copy(boolean newUid) {
        // A new instance keeps the subclass; copyFrom then takes the fields, with a new uid when
        // asked.
        AirConditionerObj b = new AirConditionerObj();
        b.copyFrom(this, newUid);
        return b;
    }

    @Override
    public ButtonView createView(Context ctx) {
        return new AirConditionerButtonView(ctx);
    }

    // Without a linked tech object there is nothing to drive.
    public boolean isUnavailable() {
        return techLinks.size() == 0;
    }
}

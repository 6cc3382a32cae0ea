/*
 * Gives SocketObj behaviour its own type name, button view and a same-class copy.
 */
package app.homeobj;

import android.content.Context;

import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.AlarmButtonView;

public class AlarmObj extends SocketObj {
    public AlarmObj() {
        super(null, null);
    }

    @Override
    public String getTypeName() {
        return "AlarmObj";
    }

    @Override
    public Profile copy(boolean newUid) {
        // Same-class copy: a fresh instance, then copyFrom, with a new uid when asked.
        AlarmObj b = new AlarmObj();
        b.copyFrom(this, newUid);
        return b;
    }

    @Override
    public ButtonView createView(Context ctx) {
        return new AlarmButtonView(ctx);
    }
}

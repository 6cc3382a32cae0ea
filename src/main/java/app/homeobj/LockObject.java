/*
 * Lock tile with SocketObj behaviour, its own view and a same-class copy.
 */
package app.homeobj;

import android.content.Context;

import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.LockButton;

public class LockObject extends SocketObj {
    public LockObject() {
        super(null, null);
    }

    @Override
    public String getTypeName() {
        // Differs from the class name; it is the type name the object reports.
        return "LockObj";
    }

    @Override
    public Profile copy(boolean newUid) {
        LockObject b = new LockObject();
        b.copyFrom(this, newUid);
        return b;
    }

    @Override
    public ButtonView createView(Context ctx) {
        return new LockButton(ctx);
    }
}

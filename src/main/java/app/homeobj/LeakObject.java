/*
 * Leak object: a DiscreteObj shown by a LeakButton and saved as "LeakObj", the name create() maps
 * back to this class.
 */
package app.homeobj;

import android.content.Context;

import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.LeakButton;

public class LeakObject extends DiscreteObj {
    public LeakObject() {
        super(null, null);
    }

    @Override
    public Profile copy(boolean newUid) {
        LeakObject b = new LeakObject();
        b.copyFrom(this, newUid);
        return b;
    }

    @Override
    public ButtonView createView(Context ctx) {
        return new LeakButton(ctx);
    }

    @Override
    public String getTypeName() {
        return "LeakObj";
    }
}

/*
 * Motion sensor: DiscreteObj behaviour with its own view, type name and a same-class copy.
 */
package app.homeobj;

import android.content.Context;

import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.MotionButton;

public class MotionObject extends DiscreteObj {
    public MotionObject() {
        super(null, null);
    }

    @Override
    public String getTypeName() {
        return "MotionObj";
    }

    @Override
    public Profile copy(boolean newUid) {
        // A fresh instance keeps the subclass; copyFrom takes the fields.
        MotionObject b = new MotionObject();
        b.copyFrom(this, newUid);
        return b;
    }

    @Override
    public ButtonView createView(Context ctx) {
        return new MotionButton(ctx);
    }
}

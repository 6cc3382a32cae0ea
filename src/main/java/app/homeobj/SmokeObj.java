/*
 * A DiscreteObj variant that keeps the inherited threshold logic and changes only its type name
 * and its button view; copy builds a SmokeObj so the copy keeps both.
 */
package app.homeobj;

import android.content.Context;

import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.SmokeButton;

public class SmokeObj extends DiscreteObj {
    @Override
    public String getTypeName() {
        return "SmokeObj";
    }

    public SmokeObj() {
        super(null, null);
    }

    @Override
    public Profile copy(boolean state) {
        DiscreteObj res = new SmokeObj();
        res.copyFrom(this, state);
        return res;
    }

    @Override
    public ButtonView createView(Context viewContext) {
        return new SmokeButton(viewContext);
    }


}

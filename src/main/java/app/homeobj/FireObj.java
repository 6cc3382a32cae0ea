/*
 * A DiscreteObj variant that keeps the inherited threshold logic and changes only its type name
 * and its button view; copy builds a FireObj so the copy keeps both.
 */
package app.homeobj;

import android.content.Context;

import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.FireButton;

public class FireObj extends DiscreteObj {

    public FireObj() {
        super(null, null);
    }

    @Override
    public String getTypeName() {
        return "FireObj";
    }

    @Override
    public Profile copy(boolean state) {
        DiscreteObj result =  new FireObj();
        result.copyFrom(this, state);
        return result;
    }

    @Override
    public ButtonView createView(Context viewContext) {
        return new FireButton(viewContext);
    }


}

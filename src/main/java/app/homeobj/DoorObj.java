/*
 * A DiscreteObj variant that keeps the inherited threshold logic and changes only its type name
 * and its button view; copy builds a DoorObj so the copy keeps both.
 */
package app.homeobj;

import android.content.Context;

import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.DoorButton;

public class DoorObj extends DiscreteObj {

    public DoorObj() {
        super(null, null);
    }

    @Override
    public String getTypeName() {
        return "DoorObj";
    }

    @Override
    public Profile copy(boolean state) {
        DiscreteObj result =  new DoorObj();
        result.copyFrom(this, state);
        return result;
    }

    @Override
    public ButtonView createView(Context viewContext) {
        return new DoorButton(viewContext);
    }


}

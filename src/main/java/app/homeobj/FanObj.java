/*
 * A SocketObj variant with its own type name and button view. It has no constructor of its own, so
 * the default one runs SocketObj's, and copy returns a FanObj.
 */
package app.homeobj;

import android.content.Context;

import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.FanButton;

public class FanObj extends SocketObj {

    @Override
    public String getTypeName() {
        return "FanObj";
    }

    @Override
    public Profile copy(boolean state) {
        DiscreteObj result =  new FanObj();
        result.copyFrom(this, state);
        return result;
    }

    @Override
    public ButtonView createView(Context viewContext) {
        return new FanButton(viewContext);
    }


}

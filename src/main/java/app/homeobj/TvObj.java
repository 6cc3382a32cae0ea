/*
 * A SocketObj variant with its own type name and view, whose configure sets a fixed button layout.
 */
package app.homeobj;

import android.content.Context;

import app.buttons.ButtonObj;
import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.TvButton;

public class TvObj extends SocketObj {
    @Override
    public String getTypeName() {
        return "TvObj";
    }

    public TvObj() {
        super(null, null);
    }

    @Override
    public void configure(ButtonObj button) {
        // The button is at least 160 by 230 dp, with name and frame shown and status hidden.
        button.minWidthDp = 160;
        button.minHeightDp = 230;
        button.showStatus = false;
        button.showName =  true;
        button.showFrame = true;
    }

    @Override
    public Profile copy(boolean state) {
        // Building a TvObj keeps the type name and view on the copy.
        TvObj result =  new TvObj();
        result.copyFrom(this, state);
        return result;
    }


    @Override
    public ButtonView createView(Context viewContext) {
        return new TvButton(viewContext);
    }


}

/*
 * Object shown as an ImageObjectButton and saved as "ImageObj"; it adds no state of its own.
 */
package app.homeobj;

import android.content.Context;

import app.buttons.ButtonObj;
import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.ImageObjectButton;

public class ImageObject
        extends HomeObject {

    public ImageObject() {
        super(null, null);
    }

    @Override
    public void configure(ButtonObj button) {
        button.minWidthDp = 200;
    }

    @Override
    public Profile copy(boolean newUid) {
        ImageObject b = new ImageObject();
        b.copyFrom(this, newUid);
        return b;
    }

    @Override
    public ButtonView createView(Context ctx) {
        return new ImageObjectButton(ctx);
    }

    @Override
    public String getTypeName() {
        return "ImageObj";
    }
}

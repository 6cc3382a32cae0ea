/*
 * Gives the meters a shared meter button view; it keeps AnalogObj's type name, so copies rely on
 * each subclass's name.
 */
package app.homeobj;

import android.content.Context;

import app.ui.button.ButtonView;
import app.ui.button.MeterButton;

/**
 * A meter reading; the hot water, cold water and gas meters differ only by type.
 */
public class MeterObject extends AnalogObj {
    public MeterObject() {
        super(null, null);
    }

    @Override
    public ButtonView createView(Context ctx) {
        return new MeterButton(ctx);
    }
}

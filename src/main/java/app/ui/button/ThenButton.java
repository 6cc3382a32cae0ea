/*
 * A control tile with no behaviour of its own; only its type sets it apart from ControlButtonView.
 */
package app.ui.button;

import android.content.Context;

/**
 * Tile of a program's Then element, between the condition and the actions.
 */
public class ThenButton extends ControlButtonView {

    public ThenButton(Context context) {
        super(context);
    }
}

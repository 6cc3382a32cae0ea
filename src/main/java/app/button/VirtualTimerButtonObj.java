/*
 * A button with the frame helper shown, drawn by ScriptButton; it keeps the inherited writeNode
 * and sets layout fields without calling super.onInit.
 */
package app.button;

import android.content.Context;

import app.ui.button.ButtonView;
import app.ui.button.ScriptButton;

public class VirtualTimerButtonObj extends VirtualButtonObj {

    @Override
    public void onInit(Context context) {
        showFrameHelper = true;
        showFrame = false;
        // showName mirrors showFrameHelper, so both are true.
        showName = showFrameHelper;
        minHeightDp = 110;
    }

    @Override
    public ButtonView createView(Context context) {
        return new ScriptButton(context);
    }

    @Override
    public String className() {
        return "VirtualTimerButtonObj";
    }
}

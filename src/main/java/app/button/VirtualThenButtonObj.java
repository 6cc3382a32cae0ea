/*
 * An operand button shown as a hidden, new-row item with a white name, saved with only writeXml
 * and its class name.
 */
package app.button;

import android.content.Context;

import com.dravera.globussmarthouse.R;

import app.ui.button.ButtonView;
import app.ui.button.ThenButton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VirtualThenButtonObj extends VirtualOperandButtonObj {
    @Override
    public void onInit(Context context) {
        // super.onInit runs first, so these settings override it; the name is localized only when
        // a context is given.
        super.onInit(context);
        if(context !=null) {
            name = context.getString(R.string.button_then_name);
        }

        newRow = true;
        showFrameHelper = false;
        hidden = true;
        minHeightDp = 50;
        nameColor = "FFFFFF";

    }

    @Override
    public ButtonView createView(Context context) {
        return new ThenButton(context);
    }

    @Override
    public void writeNode(Context context, Element activity, Document dom) {
        // No saveAttributes call, so only what writeXml writes plus nameClass is stored.
        saved = false;
        Element e = dom.createElement("ButtonObj");
        writeXml(context, activity, dom, e);
        e.setAttribute("nameClass","VirtualThenButtonObj");
        saved = true;
    }

    @Override
    public String className() {
        return "VirtualThenButtonObj";
    }
}

/*
 * A full-width, frameless title button that shows its name; it is saved with writeXml and its
 * class name only, so no extra attributes are written.
 */
package app.button;

import android.content.Context;

import app.ui.button.ButtonView;
import app.ui.button.TextTitleObjectButton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VirtualTextTitleButtonObj extends VirtualButtonObj {

    @Override
    public void onInit(Context context) {
        // Does not call super.onInit; every setting, including the fixed name "Text", is set here.
        showFrameHelper = false;
        showFrame = false;
        newRow = true;
        showName = true;
        minHeightDp = 50;
        minWidthDp = 1000;
        name = "Text";
    }

    @Override
    public ButtonView createView(Context context) {
        return new TextTitleObjectButton(context);
    }

    @Override
    public void writeNode(Context context, Element activity, Document dom) {
        saved = false;
        Element e = dom.createElement("ButtonObj");
        writeXml(context, activity, dom, e);
        e.setAttribute("nameClass","VirtualTextTitleButtonObj");
        saved = true;
    }

    @Override
    public String className() {
        return "VirtualTextTitleButtonObj";
    }
}

/*
 * A video button with a frame but no helper or name, saved as writeXml output plus its class name.
 */
package app.button;

import android.content.Context;

import app.ui.button.ButtonView;
import app.ui.button.VideoButton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VirtualVideoButtonObj extends VirtualButtonObj {

    @Override
    public void onInit(Context context) {
        // Does not call super.onInit; showName copies showFrameHelper and so is false.
        showFrameHelper = false;
        showFrame = true;
        showName = showFrameHelper;
    }

    @Override
    public ButtonView createView(Context context) {
        return new VideoButton(context);
    }

    @Override
    public void writeNode(Context context, Element activity, Document dom) {
        // saved stays false until both writes return.
        saved = false;
        Element e = dom.createElement("ButtonObj");
        writeXml(context, activity, dom, e);
        e.setAttribute("nameClass", "VirtualVideoButtonObj");
        saved = true;
    }

    @Override
    public String className() {
        return "VirtualVideoButtonObj";
    }
}

/*
 * Aggregate button shown as a camera view. onInit sets a wide, frameless layout that shows status
 * but no name. The constructor seeds an "http" property with a default stream address. writeNode
 * serializes it as a ButtonObj element tagged VirtualCamButtonObj.
 */
package app.button;

import android.content.Context;

import app.ui.button.ButtonView;
import app.ui.button.CamButtonView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VirtualCamButtonObj extends VirtualButtonObj {
    @Override
    public void onInit(Context context) {
        showFrame = false;
        showStatus = true;
        showName = false;
        minWidthDp = 222;
        name = "Камера";
    }

    public VirtualCamButtonObj() {
        super();
        properties.put("http", "http://203.0.113.10/mjpg/video.mjpg");
    }

    @Override
    public ButtonView createView(Context context) {
        return new CamButtonView(context);
    }

    @Override
    public void writeNode(Context context, Element parentElement, Document doc) {
        saved = false;

        Element numberElement = doc.createElement("ButtonObj");
        writeXml(context, parentElement, doc, numberElement);
        // nameClass is set after writeXml, so it replaces any value writeXml wrote on the element.
        numberElement.setAttribute("nameClass", "VirtualCamButtonObj");

        saved = true;
    }

    @Override
    public void refresh(String UID) {
        // Only a refresh addressed to this button's own uid reaches the child buttons. uid must be
        // non-null when this runs.
        if (uid.equals(UID)) super.refresh(UID);
    }

    /**
     * Выдает имя класса, соответствующее тому, куда нужно экспортировать данный объект.
     */
    @Override
    public String className() {
        return "VirtualCamButtonObj";
    }
}

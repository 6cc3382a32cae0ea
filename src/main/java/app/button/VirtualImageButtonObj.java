/*
 * Aggregate button shown as an image. onInit sets a frameless layout that shows status but no
 * name, with a minimum width of 220 dp. writeNode serializes it as a ButtonObj element tagged
 * VirtualImageButtonObj after the inherited writeXml output.
 */
package app.button;

import android.content.Context;

import app.ui.button.ButtonView;
import app.ui.button.ImageObjectButton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VirtualImageButtonObj extends VirtualButtonObj {
    @Override
    public void onInit(Context context) {
        // No parent onInit is called, so only the four fields set here change.
        showFrame = false;
        showStatus = true;
        showName = false;
        minWidthDp = 220;
    }

    @Override
    public ButtonView createView(Context context) {
        return new ImageObjectButton(context);
    }

    @Override
    public void writeNode(Context context, Element parentElement, Document doc) {
        saved = false;

        Element numberElement = doc.createElement("ButtonObj");
        writeXml(context, parentElement, doc, numberElement);
        numberElement.setAttribute("nameClass", "VirtualImageButtonObj");

        saved = true;
    }

    /**
     * Выдает имя класса, соответствующее тому, куда нужно экспортировать данный объект.
     */
    @Override
    public String className() {
        return "VirtualImageButtonObj";
    }
}

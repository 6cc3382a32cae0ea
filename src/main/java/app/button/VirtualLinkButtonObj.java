/*
 * Aggregate button that acts as a link. The constructor seeds an "http" property with a default
 * address. onInit shows a framed button with its name and a fixed default label. writeNode
 * serializes it as a ButtonObj element tagged VirtualLinkButtonObj.
 */
package app.button;

import android.content.Context;

import app.ui.button.ButtonView;
import app.ui.button.LinkButton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VirtualLinkButtonObj extends VirtualButtonObj {
    @Override
    public void onInit(Context context) {
        showFrame = true;
        showStatus = false;
        showName = true;
        name = "Переход к...";
    }

    public VirtualLinkButtonObj() {
        super();
        // The property is set in the constructor, so every new instance carries it whether or not
        // onInit is called.
        properties.put("http", "http://www.yandex.ru");
    }

    @Override
    public ButtonView createView(Context context) {
        return new LinkButton(context);
    }

    @Override
    public void writeNode(Context context, Element parentElement, Document doc) {
        saved = false;

        Element numberElement = doc.createElement("ButtonObj");
        writeXml(context, parentElement, doc, numberElement);
        numberElement.setAttribute("nameClass", "VirtualLinkButtonObj");

        saved = true;
    }

    /**
     * Выдает имя класса, соответствующее тому, куда нужно экспортировать данный объект.
     */
    @Override
    public String className() {
        return "VirtualLinkButtonObj";
    }
}

/*
 * Home object that holds a form's buttons and serializes itself to and from XML. writeXml emits a
 * HomeObj element tagged "GraphicObj", with the button list under a ListButtonObj child. fromXml
 * reads the attributes of a HomeObj node through loadFromXmlNode, then hands each ListButtonObj
 * child to the list. The saved and loaded flags are cleared at the start of each pass and set only
 * at its end, so a pass that throws leaves them false.
 */
package app.button;

import android.content.Context;

import app.buttons.ButtonObjList;
import app.homeobj.HomeObject;
import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.GraphicObjectButton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HomeObj extends HomeObject {
    public ButtonObjList listButtons; //список кнопок на форме

    public HomeObj() {
        // Both parent constructor arguments are null, and each instance gets its own empty button
        // list.
        super(null, null);
        listButtons = new ButtonObjList();
    }

    /**
     * Записать данные объекта как XMl-узел и добавить его к указанному родительскому узлу.
     */
    @Override
    public void writeXml(Context context, Element parentElement, Document doc) {
        saved = false;
        Element numberElement = doc.createElement("HomeObj");
        writeAttributes(context, parentElement, doc, numberElement);
        // nameClass is set after writeAttributes, so this value replaces any nameClass it wrote.
        numberElement.setAttribute("nameClass", "GraphicObj");
        Element listElement = doc.createElement("ListButtonObj");
        numberElement.appendChild(listElement);
        listButtons.writeXml(context, listElement, doc);
        // The element is attached to the parent only after its button list has been written.
        parentElement.appendChild(numberElement);
        saved = true;
    }

    @Override
    public String commandTypesText() {
        return "";
    }

    /**
     * Создать вью.
     *
     * @return - объект вью.
     */
    @Override
    public ButtonView createView(Context context) {
        return new GraphicObjectButton(context);
    }

    @Override
    public String getTypeName() {
        return "GraphicObj";
    }

    @Override
    public void fromXml(Context context, Node elem, Profile smartHome) {
        loaded = false;
        // A node with any other name is skipped, and loaded then depends only on the uid the
        // object already holds.
        if ("HomeObj".equals(elem.getNodeName())) {
            NamedNodeMap attrs = elem.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node attr = attrs.item(i);
                loadFromXmlNode(context, attr, smartHome);
            }
            // from child elements
            NodeList children = elem.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                String nodeName = child.getNodeName();
                if ("ListButtonObj".equals(nodeName)) {
                    // Every ListButtonObj child is read. Other child nodes, including text nodes,
                    // are ignored.
                    listButtons.readChildren(context, child, smartHome);
                }
            }
        }
        if (hasUid()) loaded = true;
    }
}

/*
 * Aggregate button drawn as a graphic object whose child buttons are stored with it. readNode
 * clears the child list, reads the ButtonObj attributes through readAttr, and loads each
 * ListButtonObj child into the list. writeXml appends the children after the inherited output, and
 * writeNode wraps everything in a ButtonObj element tagged VirtualGraphicButtonObj. onInit only
 * sets the name and display flags and adds no children.
 */
package app.button;

import android.content.Context;

import com.dravera.globussmarthouse.R;

import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.GraphicObjectButton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VirtualGraphicButtonObj extends VirtualButtonObj {
    /**
     * Читает параметры объекта из узла, переданного как параметр.
     */
    @Override
    public void readNode(Context context, Node node, Profile profile) {
        loaded = false;
        // The list is emptied first, so reading a node replaces the children rather than appending
        // to them. A node not named ButtonObj leaves the list empty.
        listButtons.clear();
        if ("ButtonObj".equals(node.getNodeName())) {
            NamedNodeMap attrs = node.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node attr = attrs.item(i);
                readAttr(context, attr, profile);
            }
            // из дочерних элементов
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                String nodeName = child.getNodeName();
                if ("ListButtonObj".equals(nodeName)) {
                    listButtons.copyFlag = true;
                    listButtons.readChildren(context, child, profile);
                }
            }
        }
        // loaded is set only when isValid passes after the read, whatever the node's name was.
        if (isValid()) loaded = true;
    }

    @Override
    public void onInit(Context context) {
        if(context != null) {
            name = context.getString(R.string.button_graphic_name);
        }
        showFrame = true;
        showStatus = false;
        showName = true;
    }

    @Override
    public ButtonView createView(Context context) {
        return new GraphicObjectButton(context);
    }

    /**
     * Записать дополнительные данные объекта как XMl-узел и добавить его к указанному узлу.
     */
    @Override
    public void writeXml(Context context, Element parentElement, Document doc, Element node) {
        // The inherited output comes first, and the child list then becomes the last child of
        // node.
        super.writeXml(context, parentElement, doc, node);
        Element listElement = doc.createElement("ListButtonObj");
        node.appendChild(listElement);
        // The list is prepared with copyStatesIn immediately before it is serialized into the new
        // ListButtonObj element.
        listButtons.copyStatesIn();
        listButtons.writeXml(context, listElement, doc);
    }

    /**
     * Записать данные объекта как XMl-узел и добавить его к указанному родительскому узлу.
     */
    @Override
    public void writeNode(Context context, Element parentElement, Document doc) {
        saved = false;

        Element numberElement = doc.createElement("ButtonObj");
        writeXml(context, parentElement, doc, numberElement);
        numberElement.setAttribute("nameClass", "VirtualGraphicButtonObj");

        saved = true;
    }

    /**
     * Выдает имя класса, соответствующее тому, куда нужно экспортировать данный объект.
     */
    @Override
    public String className() {
        return "VirtualGraphicButtonObj";
    }
}

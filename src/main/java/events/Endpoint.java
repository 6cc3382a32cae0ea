/*
 * Adds a path attribute to MqttTopic's fields. parseNode passes each attribute of a MqttProtocol
 * element to loadFromXmlNode, where the superclass handles its own attributes and this class takes
 * "path". writeXml appends one such element to the given root.
 */
package events;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import app.smarthome.Profile;
import app.util.StringUtils;
import controller.MqttTopic;

/**
 * The MQTT protocol settings of a controller, kept as its "MqttProtocol" element: a topic and a
 * path, where '#' stands for the tech object's pt.
 */
public class Endpoint extends MqttTopic {
    public String path;

    @Override
    public void loadFromXmlNode(Context context, Node n, Profile parent) {
        super.loadFromXmlNode(context, n, parent);
        // This runs after super, so every attribute reaches both handlers.
        if ("path".equals(n.getNodeName()))
            path = n.getNodeValue();
    }

    @Override
    public void parseNode(Context context, Node node, Profile parent) {
        // Any other element is ignored and leaves the fields unchanged.
        if ("MqttProtocol".equals(node.getNodeName())) {
            NamedNodeMap attrs = node.getAttributes();
            for (int i = 0; i < attrs.getLength(); ++i)
                loadFromXmlNode(context, attrs.item(i), parent);
        }
    }

    @Override
    public void writeXml(Context context, Element xmlRoot, Document xmlDoc) {
        Element e = xmlDoc.createElement("MqttProtocol");
        writeAttributes(context, xmlRoot, xmlDoc, e);
        // A blank topic or path writes no attribute at all.
        if (StringUtils.isNotBlank(topic))
            e.setAttribute("topic", topic);
        if (StringUtils.isNotBlank(path))
            e.setAttribute("path", path);
        xmlRoot.appendChild(e);
    }
}

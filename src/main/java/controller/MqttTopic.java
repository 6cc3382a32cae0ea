/*
 * One MQTT topic entry, read from the attributes of a MqttTopic element and written back as one;
 * the topic string is kept next to the common Profile attributes.
 */
package controller;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import app.smarthome.Profile;

import app.util.StringUtils;

public class MqttTopic extends Profile {
    public String topic;

    public MqttTopic() {
        this.topic = null;
    }

    public MqttTopic(String topic) {
        this.topic = topic;
    }

    @Override
    public void loadFromXmlNode(Context context, Node n, Profile parent) {
        super.loadFromXmlNode(context, n, parent);
        if ( "topic".equals(n.getNodeName()) ) {
            topic = n.getNodeValue();
        }
    }
    public void parseNode(Context context, Node node, Profile parent) {
        loaded = false;
        // Elements with any other name are ignored and leave loaded false; each attribute goes to
        // the Profile loader, and the topic attribute is also kept here.
        if ( "MqttTopic".equals(node.getNodeName()) ) {
            NamedNodeMap attrs = node.getAttributes();
            for ( int i = 0; i < attrs.getLength(); ++i) {
                Node n = attrs.item(i);
                super.loadFromXmlNode(context, n, parent);
                if ( "topic".equals(n.getNodeName()) )
                    this.topic = n.getNodeValue();
            }
        }
        // loaded becomes true only when the attributes supplied a uid.
        if ( hasUid() )
            loaded = true;
    }

    @Override
    public void writeXml(Context context, Element xmlRoot, Document xmlDoc) {
        saved = false;
        Element e = xmlDoc.createElement("MqttTopic");
        writeAttributes(context, xmlRoot, xmlDoc, e);
        // A blank topic is left out of the element.
        if ( StringUtils.isNotBlank(topic) )
            e.setAttribute("topic", topic);
        xmlRoot.appendChild(e);
        saved = true;
    }
}

/*
 * Builds the list of controllers from an XML node and describes it as indented text.
 * parseControllers turns each Controller child into a ControllerItem owned by this list. It loads
 * that item's attributes, MQTT protocol settings and topics, and adds the item only when it has a
 * uid. createItem is the entry point and returns null because items are added inside.
 * addController creates an entry directly, using the uid as the name too.
 */
package controller;

import android.content.Context;
import android.util.Log;

import java.util.ListIterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import events.HomeFormEvent;

import app.smarthome.Profile;
import app.smarthome.XmlList;

import app.util.StringUtils;

public class ControllerList extends XmlList {

    @Override
    public Object createItem(Context context, Node node, Profile parent) {

        parseControllers(context, node, parent);
        return null;
    }

    @Override
    public String describe(int level) {
        StringBuilder text = new StringBuilder();
        text.append(StringUtils.spaces(level));
        text.append(this.getClass().getSimpleName() + ": ");
        text.append('{' + flagsText() + "}\n");

        // Each item is described three spaces deeper than the list header, one per line.
        ListIterator iterator = this.listIterator();
        while ( iterator.hasNext() ) {
            ControllerConfig item = (ControllerConfig)iterator.next();
            text.append(item.describe(level + 3) + '\n');
        }
        return text.toString();
    }
    public ControllerConfig parseControllers(Context context, Node node, Profile parent) {
        NodeList subList = node.getChildNodes();
        // Children with any other name, including text nodes, are ignored.
        for (int i = 0; i < subList.getLength(); i++ ) {
            Node n = subList.item(i);
            if ( "Controller".equals(n.getNodeName()) ) {
                ControllerItem controller = new ControllerItem(this);
                // loaded stays false unless the uid check below passes.
                controller.loaded = false;
                if ( "Controller".equals(n.getNodeName()) ) {
                    NamedNodeMap attrs = n.getAttributes();
                    for ( int k = 0; k < attrs.getLength(); k++) {
                        Node attr = attrs.item(k);
                        // Each attribute is passed on its own, and
                        // ControllerConfig.loadFromXmlNode picks out the ones it knows by name.
                        controller.loadFromXmlNode(context, attr, parent);
                    }
                }

                // parse sub nodes: MQTT protocol settings and topics
                NodeList children = n.getChildNodes();
                for (int j = 0; j < children.getLength(); j++ ) {
                    Node sub = children.item(j);
                    // Only element children count, so whitespace text between elements is skipped.
                    if ( (sub.getNodeType() != Node.ELEMENT_NODE) )
                        continue;
                    if ( "MqttProtocol".equals(sub.getNodeName()) )
                        controller.settings.parseNode(context, sub, controller);
                    if ( (sub.getNodeType() != Node.ELEMENT_NODE) )
                        continue;
                    if ( "MqttTopic".equals(sub.getNodeName()) ) {
                        MqttTopic topic = new MqttTopic();
                        topic.parseNode(context, sub, controller);
                        controller.topics.add(topic);
                    }
                }
                // Fallback: when there are no MqttTopic children, a single topic is made from the
                // protocol settings' topic if that is not blank.
                if ( controller.topics.size() == 0 ) {
                    if ( StringUtils.isNotBlank(controller.settings.topic) )
                        controller.topics.add(new MqttTopic(controller.settings.topic));
                }

                if ( controller.hasUid() )
                    controller.loaded = true;

                // Entries without a uid are logged and dropped instead of being added.
                if ( controller.hasUid() ) {
                    add(controller);
                } else {
                    Log.d("ListController", "Error load: " + n.toString());
                }
            }
        }
        // The list is marked loaded even when some entries were dropped or none were found.
        loaded = true;
        return null;
    }
    public ControllerConfig addController(String uid, String path, String protocol, Integer notify) {
        // The uid doubles as the name; the anonymous subclass routes its commands to this list's
        // dispatchCommand.
        ControllerConfig item = new ControllerConfig(uid, uid, path, protocol, notify) {
            @Override
            public void onSendCommand(HomeFormEvent event) {
                dispatchCommand(event);

            }
        };
        // Returns null when add reports that the item was not added.
        if ( add(item) )
            return item;
        return null;
    }
    public void dispatchCommand(HomeFormEvent event) {
        throw new NullPointerException();

    }

}

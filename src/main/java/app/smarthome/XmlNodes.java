/*
 * Static DOM lookups that return null instead of failing when the wanted attribute, element or
 * child is absent.
 */
package app.smarthome;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lookups in a DOM tree shared by the XML lists of the app.
 */
public class XmlNodes {
    // The attribute's value, or null when it is absent.
    public static String attributeValue(NamedNodeMap attributes, String name) {
        // A null map, which DOM gives as the attributes of non-element nodes, yields null just
        // like a missing attribute.
        Node n = attributes != null ? attributes.getNamedItem(name) : null;
        return n != null ? n.getNodeValue() : null;
    }

    // The first child named childName of the first node named elementName, or null.
    public static Node findChild(NodeList nodes, String elementName, String childName) {
        for (int i = 0; i < nodes.getLength(); i++) {
            // Only the first element with this name is searched; if it lacks the child, null is
            // returned even when a later sibling of the same name has one.
            if (elementName.equals(nodes.item(i).getNodeName())) {
                NodeList children = nodes.item(i).getChildNodes();
                for (int j = 0; j < children.getLength(); j++) {
                    if (childName.equals(children.item(j).getNodeName()))
                        return children.item(j);
                }
                return null;
            }
        }
        return null;
    }
}

/*
 * Reads User entries from an XML node into this list. Each User child element yields a new User,
 * filled first from its attributes through loadFromXmlNode and then from the value attributes of
 * StringList children inside any objExclude element. Only users with a uid are added; the rest are
 * logged. createItem runs the parse for its effect and returns null, and loaded is set once all
 * children are read.
 */
package app.user;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Objects;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.smarthome.Profile;
import app.smarthome.XmlList;
import app.util.StringUtils;

public class UserXmlParser extends XmlList {
    @Override
    public Object createItem(Context context, Node node, Profile parentObj) {
        parseUsers(context, node, parentObj);
        // The users go into this list, so the caller gets nothing back from the item itself.
        return null;
    }

    public User parseUsers(Context context, Node statusNode, Profile parentObj) {
        // Holds the user being built; the method returns null whatever is parsed.
        User dev = null;

        NodeList children = statusNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String tag = child.getNodeName();

            // Other child nodes, such as whitespace text, are skipped.
            if ("User".equals(tag)) {
                dev = new User();
                // Stays false unless a uid is loaded, which marks a partial user.
                dev.loaded = false;
                if ("User".equals(child.getNodeName())) {
                    NamedNodeMap attr = child.getAttributes();
                    for (int a = 0; a < attr.getLength(); a++) {
                        Node attrItem = attr.item(a);
                        // Each attribute is passed on separately, and User decides which names it
                        // uses.
                        dev.loadFromXmlNode(context, attrItem, parentObj);
                    }

                    NodeList userChildList = child.getChildNodes();
                    for (int j = 0; j < userChildList.getLength(); j++) {
                        Node userChild = userChildList.item(j);
                        String statusName = userChild.getNodeName();

                        if ("objExclude".equals(statusName)) {
                            ArrayList<String> objExcludes = dev.objExcludes;
                            // A new User must already carry an objExcludes list; a null list
                            // throws NullPointerException here.
                            Objects.requireNonNull(objExcludes);
                            NodeList statusList = userChild.getChildNodes();
                            for (int k = 0; k < statusList.getLength(); k++) {
                                Node statusItem = statusList.item(k);
                                String itemName = statusItem.getNodeName();
                                if ("StringList".equals(itemName)) {
                                    NamedNodeMap attrLine = statusItem.getAttributes();
                                    for (int m = 0; m < attrLine.getLength(); m++) {
                                        Node attrItem = attrLine.item(m);
                                        if ("value".equals(attrItem.getNodeName())) {
                                            // Example: an objExclude holding StringList value=k1
                                            // and StringList value=k2 adds k1 then k2, in document
                                            // order.
                                            objExcludes.add(attrItem.getNodeValue());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A user without a uid is neither marked loaded nor added.
                if (dev.hasUid()) dev.loaded = true;
                if (dev.hasUid()) {
                    this.add(dev);
                } else {
                    Log.d("ListUser",
                            "Error load: " + child.toString());
                }
            }
        }

        // Set even when no User element was found.
        this.loaded = true;

        return null;
    }

    @Override
    public String describe(int indent) {
        StringBuilder buf = new StringBuilder();
        // Writes a header line with the class name and flags, then each user's description
        // indented three more spaces, one per line.
        buf.append(StringUtils.spaces(indent));
        buf.append(UserXmlParser.class.getSimpleName() + ": ");
        buf.append("{" + flagsText() + "}\n");
        for (ListIterator iItem = this.listIterator(); iItem.hasNext(); ) {
            buf.append(((User) iItem.next()).describe(indent + 3) + "\n");
        }
        return buf.toString();
    }
}

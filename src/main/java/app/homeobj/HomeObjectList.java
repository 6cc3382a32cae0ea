/*
 * Holds home objects and builds them from XML. loadHomeObjects reads each HomeObj child, picks its
 * class through HomeObject.create using the nameClass attribute, fills it with fromXml and adds it
 * only if it ended up with a uid.
 */
package app.homeobj;

import android.content.Context;
import android.util.Log;

import app.smarthome.Profile;
import app.smarthome.XmlList;
import app.smarthome.XmlNodes;
import app.util.StringUtils;

import java.util.ListIterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HomeObjectList extends XmlList {
    /**
     * Items are added inside loadHomeObjects, so no item is returned here.
     */
    @Override
    public Object createItem(Context ctx, Node el, Profile owner) {
        loadHomeObjects(ctx, el, owner);
        return null;
    }

    /**
     * Children without a nameClass are skipped silently, and those left without a uid are logged
     * and dropped. The list is marked loaded either way, and the method always returns null.
     */
    public HomeObject loadHomeObjects(Context ctx, Node el, Profile owner) {
        NodeList list = el.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node child = list.item(i);
            if ("HomeObj".equals(child.getNodeName())) {
                NamedNodeMap attrs = child.getAttributes();
                String nameClass = XmlNodes.attributeValue(attrs, "nameClass");
                if (nameClass != null) {
                    HomeObject objHome = HomeObject.create(nameClass);
                    objHome.fromXml(ctx, child, owner);
                    if (objHome.hasUid())
                        add(objHome);
                    else {
                        Log.d("ListHomeObj", "Error load: " + child.toString());
                    }
                }
            }
        }
        loaded = true;
        return null;
    }

    /**
     * Each item's description sits three spaces deeper than the list header, one item per line.
     */
    @Override
    public String describe(int level) {
        final StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.spaces(level));
        sb.append(HomeObjectList.class.getSimpleName() + ": ");
        sb.append("{" + flagsText() + "}\n");

        ListIterator<HomeObject> it = listIterator();
        while (it.hasNext()) {
            HomeObject item = it.next();
            sb.append(item.describe(level + 3) + "\n");
        }
        return sb.toString();
    }
}

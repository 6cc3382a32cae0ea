/*
 * Holds connection points loaded from XML, where one parent node mixes full definitions with links
 * to objects defined elsewhere in the store. Full definitions are parsed into new objects and kept
 * only when they end up with a uid. Links carry just a uid attribute and are looked up in the
 * store's techObjs list. The createItem hook routes each node through this loading and returns
 * nothing, because items are added to this list directly.
 */
package app.evvelix;

import android.content.Context;
import android.util.Log;

import java.util.ListIterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import home.Home;

import app.smarthome.XmlList;
import app.smarthome.Profile;

import app.util.StringUtils;

/* Список точек подключения */
public class EvveLixList extends XmlList<EvveLix> {
    /**
     * Reads "EvveLix" children as new objects and "EvveLixLink" children as references to objects
     * already in the store, adding both to this list. It always returns null; results go into the
     * list itself.
     */
    public EvveLix loadTechObjs(Context context, Node xmlParent, Profile mainProfile) {
        // Any profile other than Home yields no store. Links are then skipped, and parsed items
        // cannot resolve their controller.
        Home store = mainProfile instanceof Home ? (Home) mainProfile : null;

        NodeList xmlChildren = xmlParent.getChildNodes();
        for (int i = 0; i < xmlChildren.getLength(); i++) {
            Node xmlChild = xmlChildren.item(i);
            if ("EvveLix".equals(xmlChild.getNodeName())) {
                EvveLix newItem = new EvveLix();
                newItem.parseXml(context, xmlChild, store);
                // An item that ends up without a uid is logged and dropped instead of being added.
                if (newItem.hasUid()) {
                    add(newItem);
                } else {
                    Log.d("ListEvveLix", "Error load: " + xmlChild.toString());
                }
            }
            // Links are resolved only when a store exists and its techObjs list is non-empty;
            // otherwise they are ignored.
            if ("EvveLixLink".equals(xmlChild.getNodeName()) && null != store && null != store.techObjs
                    && store.techObjs.size() > 0) {
                NamedNodeMap list = xmlChild.getAttributes();
                String uid = null;
                for (int attrIndex = 0; attrIndex < list.getLength(); attrIndex++) {
                    Node attribute = list.item(attrIndex);
                    if("uid".equals(attribute.getNodeName())) {
                        uid = attribute.getNodeValue();
                    }
                }
                // A link with no uid attribute, or with a uid not found in the store, adds nothing
                // and raises no error.
                if(uid != null) {
                    EvveLix item = store.techObjs.findByUid(uid);
                    if(item != null) {
                        add(item);
                    }
                }
            }
        }
        // Set even when some children were skipped or dropped.
        loaded = true;

        return null;
    }

    @Override
    public EvveLix createItem(Context context, Node xmlChild, Profile mainProfile) {
        // The node is treated as the parent of EvveLix/EvveLixLink children, and the loaded items
        // land in this list.
        loadTechObjs(context, xmlChild, mainProfile);

        return null;
    }

    @Override
    public String describe(int margin) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.spaces(margin));
        sb.append(EvveLixList.class.getSimpleName() + ": ");
        sb.append("{" + flagsText() + "}\n");

        ListIterator iterator = this.listIterator();
        while(iterator.hasNext()) {
            EvveLix item = (EvveLix) iterator.next();
            // Each item is indented three spaces more than the header, so margin 2 prints items at
            // margin 5.
            sb.append(item.describe(margin + 3) + "\n");
        }

        return sb.toString();
    }
}

/*
 * Models one filter category as a Profile that is read from and written to a FilterGroup XML
 * element, plus a selected flag for display. loadFromNode marks a blank instance loaded only when
 * its attributes yield a uid; writeXml appends a matching element; matches decides whether a group
 * passes a chosen filter.
 */
package ui.filter;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import app.smarthome.Profile;

import app.util.StringUtils;


public class FilterGroup extends Profile {

    /**
     * Set by FilterGroupList.setSelectedType and read by the adapters to choose the highlighted
     * background.
     */
    public boolean selected = false;

    public FilterGroup() {
        super(null, null);
    }

    public void loadFromNode(Context context, Node node, Profile parent) {
        // Reset first, so a node of another name or one that yields no uid leaves the group
        // unloaded.
        loaded = false;
        if ("FilterGroup".equals(node.getNodeName())) {
            final NamedNodeMap attributes = node.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                final Node attribute = attributes.item(i);
                loadFromXmlNode(context, attribute, parent);
            }
            if (super.hasUid()) {
                loaded = true;
            }
        }
    }

    public FilterGroup(String uid, String name) {
        super(uid, name);
    }

    @Override
    public void writeXml(Context context, Element parent, Document doc) {
        // saved stays false until the new element has been appended to parent.
        saved = false;
        final Element filterGroup = doc.createElement("FilterGroup");
        writeAttributes(context, parent, doc, filterGroup);
        parent.appendChild(filterGroup);
        saved = true;
    }

    @Override
    public String describe(int leadingSpace) {
        StringBuilder builder = new StringBuilder();
        builder.append(StringUtils.spaces(leadingSpace));
        builder.append("FilterGroup {uid='");
        builder.append(uid).append('\'').append(",name='");
        builder.append(name).append('\'').append(", ");
        return builder.append(super.describe(0)).append('}').toString();
    }

    @Override
    public boolean hasUid() {
        return super.hasUid();
    }

    // A tile's group passes a filter with the same uid; no filter or the "ALL" filter passes all.
    public boolean matches(FilterGroup filter) {
        return filter == null || "ALL".equals(filter.brief) || sameUidAs(filter);
    }
}

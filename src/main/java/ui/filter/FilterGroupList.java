/*
 * Collects FilterGroup entries parsed from the FilterGroup children of an XML node and tracks
 * which type is selected. loadChildren builds each group and keeps only those with a uid.
 * addUnique rejects a second group with a uid already present, and setSelectedType sets the flag
 * the adapters use for highlighting.
 */
package ui.filter;

import android.content.Context;
import android.util.Log;

import java.util.ListIterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.smarthome.Profile;
import app.smarthome.XmlList;

import app.util.StringUtils;

public class FilterGroupList extends XmlList<FilterGroup> {

    /**
     * Linear scan by sameUidAs; returns false on a duplicate uid, otherwise whatever add returns.
     */
    public boolean addUnique(FilterGroup group) {
        FilterGroup filterGroup = null;
        for(final ListIterator<?> iter = listIterator(); iter.hasNext(); ) {
            final FilterGroup item = (FilterGroup) iter.next();
            if(item != null  &&  item.sameUidAs(group)) {
                filterGroup = item;
                break;
            }
        }
        return filterGroup == null ? add(group) : false;
    }

    public void setSelectedType(String type) {
        for(final ListIterator<?> iter = listIterator(); iter.hasNext(); ) {
            final FilterGroup group = (FilterGroup) iter.next();
            if(group != null) {
                // Every group is rewritten, so groups of other types lose a previous selection.
                group.selected = StringUtils.equalsNullSafe(group.brief, type);
            }
        }
    }

    @Override
    public FilterGroup createItem(Context context, Node node, Profile parent) {
        // Fills this list with all FilterGroup children of node and returns null rather than a
        // single item.
        loadChildren(context, node, parent);
        return null;
    }

    @Override
    public String describe(int dozen) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.spaces(dozen));
        sb.append(FilterGroupList.class.getSimpleName()+": ");
        sb.append("{"+flagsText()+"}"+"\n");
        for(final ListIterator<?> iter = listIterator(); iter.hasNext(); ) {
            final FilterGroup group = (FilterGroup) iter.next();
            if(group != null) {
                sb.append(group.describe(dozen+3)+"\n");
            }
        }
        return sb.toString();
    }

    public boolean addGroup(String uid, String name) {
        return add(new FilterGroup(uid, name));
    }

    public FilterGroupList loadChildren(Context context, Node node, Profile parent) {
        final NodeList nl = node.getChildNodes();
        for(int idx=0; idx < nl.getLength(); idx++) {
            final Node item = nl.item(idx);
            // Only direct children are read, and other node names are skipped.
            if("FilterGroup".equals(item.getNodeName())) {
                final FilterGroup group = new FilterGroup();
                group.loadFromNode(context, item, parent);
                if(group.hasUid()) {
                    add(group);
                } else {
                    Log.d("ListFilterGroup", "Error load: "+node.toString());
                }
            }
        }
        // Set even when some groups were dropped for lacking a uid.
        this.loaded = true;
        return null;
    }

}

/*
 * Base tile model: it holds the home object it shows, its state and property maps, display flags,
 * and one filter group for each of three bars, indexed 0 to 2. Reading resolves each stored group
 * uid against the home's list of the same index; writing stores only group uids and puts the
 * properties in a mapProperty child. update refreshes the home object and, on the UI thread,
 * redraws the tile's view without reentering.
 */
package app.model;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.homeobj.HomeObject;
import app.smarthome.Profile;
import app.smarthome.StringMap;
import app.util.StringUtils;
import config.AppConfig;
import home.Home;
import ui.ViewUtils;
import ui.filter.FilterGroup;

/**
 * Base of the tiles (ButtonObj): the home object a tile shows, its states and properties, and the
 * filter groups of the three bars that it belongs to. Filter groups are stored by uid and resolved
 * against the home's lists when read.
 */
public class Device extends Profile {
    /* Views that redraw when their tile changes */
    public interface Refreshable {
        void refresh();
    }

    /**
     * The index of each name is the group type used by getFilterGroup and by the home's
     * filterGroups list.
     */
    private static final String[] FILTER_ATTRS = {"filterGroupUid", "filterGroupStateUid", "filterGroupAlarmUid"};

    /**
     * Typed as Profile; getHomeObject gives null for anything but a HomeObject.
     */
    public Profile homeObj;
    public StringMap states = new StringMap();
    public StringMap properties = new StringMap();
    public FilterGroup filterGroup;
    public FilterGroup filterGroupState;
    public FilterGroup filterGroupAlarm;
    public Boolean showFrameHelper;
    public Boolean autoHide;
    public String errorMessage;
    public String statusMessage;
    /* Whether the tile's view lets it be selected, and that view */
    public boolean selectionPossible;
    public Refreshable view;

    public Device(String uid, String name) {
        // A null uid gets a fresh one, so a new tile is always identified.
        super(uid != null ? uid : AppConfig.newUid(), null, name);
    }

    public HomeObject getHomeObject() {
        return homeObj instanceof HomeObject ? (HomeObject) homeObj : null;
    }

    public void setHomeObject(HomeObject homeObject) {
        this.homeObj = homeObject;
    }

    // 0 is the group of the first bar's filter, 1 the state group, 2 the alarm group.
    public FilterGroup getFilterGroup(int type) {
        // Any other type gives null.
        return type == 0 ? filterGroup : type == 1 ? filterGroupState : type == 2 ? filterGroupAlarm : null;
    }

    /**
     * Any other type is ignored.
     */
    public void setFilterGroup(int type, FilterGroup group) {
        if (type == 0) filterGroup = group;
        if (type == 1) filterGroupState = group;
        if (type == 2) filterGroupAlarm = group;
    }

    /**
     * Reads one attribute of the tile's element. Filter groups are looked up in the home's lists;
     * an unknown uid leaves the group unset.
     */
    public void readAttr(Context context, Node n, Profile parent) {
        // The general attribute reading runs for every attribute; the filter groups are resolved
        // on top of it.
        loadFromXmlNode(context, n, parent);
        for (int type = 0; type < FILTER_ATTRS.length; type++) {
            // Outside a Home parent the group attributes are not resolved.
            if (FILTER_ATTRS[type].equals(n.getNodeName()) && parent instanceof Home) {
                setFilterGroup(type, ((Home) parent).filterGroups.get(type).findByUid(n.getNodeValue()));
            }
        }
    }

    /**
     * Groups are saved by uid only, so on load they are looked up again in the home's lists.
     */
    public void writeXml(Context context, Element parentElement, Document doc, Element element) {
        writeAttributes(context, parentElement, doc, element);
        for (int type = 0; type < FILTER_ATTRS.length; type++) {
            FilterGroup group = getFilterGroup(type);
            // A group without a uid is not written, and on load that group stays unset.
            if (group != null && StringUtils.isNotBlank(group.uid)) {
                element.setAttribute(FILTER_ATTRS[type], group.uid);
            }
        }
        // Properties (a camera's or a link's address, a program step's values) as a child.
        if (properties.size() > 0) {
            Element map = doc.createElement("mapProperty");
            element.appendChild(map);
            properties.writeXml(context, map, doc);
        }
    }

    // Subclasses write their own element.
    public void writeNode(Context context, Element parentElement, Document doc) {
    }

    @Override
    public void writeXml(Context context, Element parentElement, Document doc) {
        // The base tile writes nothing unless a subclass overrides writeNode.
        writeNode(context, parentElement, doc);
    }

    public boolean isValid() {
        // A tile is valid exactly when it has a uid.
        return hasUid();
    }

    // Ends what the tile started: its object takes replies again.
    public void stop() {
        if (getHomeObject() != null) {
            // Clearing busy lets AnalogObj.refresh read replies again.
            getHomeObject().busy = false;
        }
    }

    /**
     * True only while the view redraws inside update.
     */
    private boolean updating;

    // Re-reads the shown object's state; on the UI thread the tile's view redraws, once: a view
    // that updates while it redraws (VideoButton) is not redrawn again.
    public void update() {
        if (getHomeObject() != null) {
            // The object refresh runs on any thread; only the redraw needs the UI thread.
            getHomeObject().refresh();
        }
        if (view != null && ViewUtils.isUiThread() && !updating) {
            updating = true;
            try {
                view.refresh();
            } finally {
                updating = false;
            }
        }
    }
}

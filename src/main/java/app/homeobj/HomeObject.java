/*
 * Models one smart-home object: a Profile with a property map, an optional float value and a list
 * of linked EvveLix tech objects that requests and commands go through. create() picks the
 * subclass from a saved nameClass, fromXml() fills it in, and writeXml() stores it again under the
 * name getTypeName() returns, so a subclass round-trips only if create() maps that name back to
 * it. The property map holds the push and logging settings that isPushTriggered(), isPushOn() and
 * isLoggingOn() read, with defaults seeded by the constructor. Many hooks, such as refresh(),
 * onCommand() and getState(), do nothing or return null here and are overridden per object kind.
 */
package app.homeobj;

import android.content.Context;
import android.util.Log;

import app.button.HomeObj;
import app.buttons.ButtonObj;
import app.common.BoolUtils;
import app.smarthome.Profile;
import app.smarthome.StringMap;
import app.state.EnumCache;
import app.evvelix.EvveLix;
import app.evvelix.EvveLixList;
import app.ui.button.ButtonView;
import app.ui.button.NullButton;
import app.util.DateUtils;
import app.util.NumberUtils;
import app.util.StringUtils;

import java.util.Date;
import java.util.ListIterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HomeObject extends Profile {

    /**
     * Settings keyed by name, with numbers stored as strings and parsed each time they are read.
     */
    public StringMap properties;
    /**
     * Current reading; null means there is no value, and isPushTriggered then never fires.
     */
    public Float value = null;
    /**
     * Tech objects that requests and commands go through; writeXml saves only their uids, and
     * copyFrom makes the copy point at this same list object.
     */
    public EvveLixList techLinks = new EvveLixList();
    public String statusText;
    /**
     * Set by isPushTriggered when the push settings are incomplete; subclasses also put request
     * errors here.
     */
    public String errorText;
    public Date activationDate;
    /* Set while the object is busy with a command: refreshes leave its value alone and programs
       stop at it */
    public boolean busy;
    /* A disabled object neither polls nor sends */
    public boolean disabled;
    /* False while a program or a schedule drives the object */
    public boolean enabled = true;
    /* Source name given with the commands that programs send to the object */
    public String command;

    public HomeObject() {
        this(null, null);
    }

    /**
     * Seeds the push and logging defaults: push is off, and it triggers when the value is >= the
     * max of 255, with a min of 0 for the range operator. Pushes repeat at most every 600 seconds,
     * and logging is off with a 3600-second interval. Floats are stored in their string form, so
     * the min is "0.0" and the max "255.0".
     */
    public HomeObject(String uid, String name) {
        super(uid, name);
        this.properties = new StringMap();
        this.properties.put("PUSH_VALUE_MIN_FLOAT", "" + Float.valueOf(0));
        this.properties.put("PUSH_VALUE_MAX_FLOAT", "" + Float.valueOf(255));
        this.properties.put("PUSH_OPERATE_STR", ">=");
        this.properties.put("PUSH_REPEAT_MES_SEC_INT", "" + 600);
        this.properties.put("PUSH_ON_INT", "" + 0);
        this.properties.put("LOGGING_ON_INT", "" + 0);
        this.properties.put("LOGGING_INTERVAL_SECOND_INT", "" + 3600);
        activationDate = null;
    }

    /**
     * Maps a saved nameClass to a new, empty object of the matching kind, and any unknown name
     * falls to the default and yields a plain HomeObject. nameClass must not be null, because a
     * switch on a null String throws; HomeObjectList checks this before calling.
     */
    public static HomeObject create(String nameClass) {
        HomeObject home = null;
        switch (nameClass) {
            case "HomeObj":
                home = new HomeObject();
                break;
            case "GraphicObj":
                home = new HomeObj();
                break;
            case "FireObj":
                home = new FireObj();
                break;
            case "LightObj":
                home = new LightObject();
                break;
            case "CurtainsObj":
                home = new CurtainsObj();
                break;
            case "SecurityObj":
                home = new SecurityObject();
                break;
            case "LockObj":
                home = new LockObject();
                break;
            case "SmokeObj":
                home = new SmokeObj();
                break;
            case "LeakObj":
                home = new LeakObject();
                break;
            case "MotionObj":
                home = new MotionObject();
                break;
            case "MeterHotObj":
                home = new MeterHotObj();
                break;
            case "MeterColdObj":
                home = new MeterColdObj();
                break;
            case "MeterGasObj":
                home = new MeterGasObj();
                break;
            case "TemperatureObj":
                home = new TemperatureObj();
                break;
            case "HumidityObj":
                home = new HumidityObject();
                break;
            case "CO2Obj":
                home = new Co2Obj();
                break;
            case "PM10Obj":
                home = new Pm10Obj();
                break;
            case "PM2Obj":
                home = new Pm2Obj();
                break;
            case "BrightnessObj":
                home = new BrightnessObj();
                break;
            case "PressureObj":
                home = new PressureObj();
                break;
            case "ElectricityObj":
                home = new ElectricityObj();
                break;
            case "FanObj":
                home = new FanObj();
                break;
            case "AlarmObj":
                home = new AlarmObj();
                break;
            case "DoorObj":
                home = new DoorObj();
                break;
            case "TvObj":
                home = new TvObj();
                break;
            case "SocketObj":
                home = new SocketObj();
                break;
            case "ImageObj":
                home = new ImageObject();
                break;
            case "CraneObj":
                home = new CraneObj();
                break;
            case "LedObj":
                home = new LedObject();
                break;
            case "AirConditionerObj":
                home = new AirConditionerObj();
                break;
            default:
                home = new HomeObject();
        }
        return home;
    }

    /**
     * Builds a plain HomeObject; subclasses override this so that a copy keeps their type.
     */
    @Override
    public Profile copy(boolean withUid) {
        HomeObject n = new HomeObject();
        n.copyFrom(this, withUid);
        return n;
    }

    /**
     * Writes one HomeObj element with its attributes, nameClass, a ListEvveLix child and, only if
     * there are properties, a mapProperty child, then appends it to owner. Both saved flags are
     * cleared first and set only at the end, so they stay false if writing throws part way.
     */
    @Override
    public void writeXml(Context ctx, Element owner, Document doc) {
        saved = false;
        Element el = doc.createElement("HomeObj");
        writeAttributes(ctx, owner, doc, el);
        el.setAttribute("nameClass", getTypeName());
        Element elLink = doc.createElement("ListEvveLix");
        el.appendChild(elLink);
        EvveLixList list = techLinks;
        list.saved = false;
        // Only each linked EvveLix's uid is written, so links are stored by reference and resolved
        // again when loaded.
        for (ListIterator<EvveLix> it = list.listIterator(); it.hasNext(); ) {
            EvveLix ref = it.next();
            Element elRef = doc.createElement("EvveLixLink");
            elRef.setAttribute("uid", ref.uid);
            elLink.appendChild(elRef);
        }
        list.saved = true;
        if (properties.size() > 0) {
            Element elProps = doc.createElement("mapProperty");
            el.appendChild(elProps);
            properties.writeXml(ctx, elProps, doc);
        }
        owner.appendChild(el);
        saved = true;
    }

    /**
     * Copies the profile fields through super. For a HomeObject source it also takes the result of
     * its property map's copy() and the very same techLinks list, so links added later show up on
     * both objects.
     */
    @Override
    public void copyFrom(Profile nom, boolean withUid) {
        super.copyFrom(nom, withUid);
        if (nom != null && nom instanceof HomeObject) {
            HomeObject n = (HomeObject) nom;
            this.properties = n.properties.copy();
            this.techLinks = n.techLinks;
        }
    }

    /**
     * Joins the names of all home command types with ", " and leaves no trailing separator; for
     * example, two types give "A, B" and none gives an empty string.
     */
    public String commandTypesText() {
        String result = "";
        int[] commands = EnumCache.getHomeCommandTypes();
        for (int command : commands) {
            if (result.length() > 0)
                result = result + ", ";
            result = result + EnumCache.accessName(command);
        }
        return result;
    }

    /**
     * Loads only a node named HomeObj. Each attribute goes through loadFromXmlNode, ListEvveLix
     * children resolve links against owner, and mapProperty children are read into a map that
     * already holds the constructor defaults. loaded ends up true only if a uid was set, and
     * HomeObjectList drops any object without one.
     */
    public void fromXml(Context ctx, Node el, Profile owner) {
        loaded = false;
        if ("HomeObj".equals(el.getNodeName())) {
            NamedNodeMap attrs = el.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node attr = attrs.item(i);
                loadFromXmlNode(ctx, attr, owner);
            }
            NodeList list = el.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                Node child = list.item(i);
                if ("ListEvveLix".equals(child.getNodeName())) {
                    techLinks.loadTechObjs(ctx, child, owner);
                }
                if ("mapProperty".equals(child.getNodeName())) {
                    properties.readXml(child);
                }
            }
        }
        if (hasUid())
            loaded = true;
    }

    /**
     * Stamps the current time as the last activation. isPushTriggered compares this stamp with the
     * repeat delay but never sets it, so the delay only takes effect once this method has been
     * called.
     */
    public void markActivated() {
        properties.put("DATE_TIME_LAST_ACTIVATION", DateUtils.formatIsoDateTime(DateUtils.now()));
        Log.d("XmlObj", "PUSH: pushActivation: " + DateUtils.formatIsoDateTime(DateUtils.now()));
    }

    /**
     * Checks the push condition against the current value once the repeat interval has passed.
     */
    public boolean isPushTriggered() {
        if (isPushOn()) {
            // repeatSec is the repeat interval in seconds, and maxValue is the limit used by the
            // single-value operators.
            Integer repeatSec = NumberUtils.parseIntOrNull(properties.get("PUSH_REPEAT_MES_SEC_INT"));
            Float maxValue = NumberUtils.parseFloatOrNull(properties.get("PUSH_VALUE_MAX_FLOAT"));
            Float minValue = NumberUtils.parseFloatOrNull(properties.get("PUSH_VALUE_MIN_FLOAT"));
            String operate = properties.get("PUSH_OPERATE_STR");
            // If any of the three numbers is null, or the operator is missing or is not one of the
            // known compare symbols, errorText is set and the result is false.
            if ((repeatSec != null) && (maxValue != null) && (minValue != null)) {
                boolean valid = false;
                if (operate != null) {
                    for (int op : EnumCache.getOperateCompareTypes()) {
                        if (EnumCache.compareOperatorSymbol(op).equals(operate)) {
                            valid = true;
                            break;
                        }
                    }
                }
                if (!valid) {
                    errorText = "Push: не все параметры указанны!";
                    return false;
                }
                Float obj_value = getValue();
                float limit = maxValue;
                int delay = repeatSec;
                float minLimit = minValue;

                // With the defaults and push on, a value of 300 under ">=" and a max of 255 fires
                // once the stamp is older than 600 seconds, while a value of 100 never fires.
                // Under "<>" with min 0 and max 255, a value of 0 does not fire, because both
                // bounds are excluded.
                if (obj_value != null && DateUtils.isExpired(properties.get("DATE_TIME_LAST_ACTIVATION"), delay)) {
                    switch (operate) {
                        case "=":
                            if (obj_value == limit)
                                return true;
                            break;
                        case "!=":
                            if (obj_value != limit)
                                return true;
                            break;
                        case ">":
                            if (obj_value > limit)
                                return true;
                            break;
                        case ">=":
                            if (obj_value >= limit)
                                return true;
                            break;
                        case "<":
                            if (obj_value < limit)
                                return true;
                            break;
                        case "<=":
                            if (obj_value <= limit)
                                return true;
                            break;
                        case "<>":
                            // Strictly between the minimum and the maximum, as the service checks it.
                            if ((obj_value > minLimit) && (obj_value < limit))
                                return true;
                            break;
                    }
                }
            } else {
                errorText = "Push: не все параметры указанны!";
                return false;
            }
        }
        return false;
    }

    /**
     * PUSH_ON_INT holds an integer flag, and the constructor default "0" leaves push off.
     */
    public boolean isPushOn() {
        return BoolUtils.toBoolean(NumberUtils.parseIntOrNull(properties.get("PUSH_ON_INT")));
    }

    /**
     * Base objects get a NullButton; subclasses return their own ButtonView.
     */
    public ButtonView createView(Context ctx) {
        return new NullButton(ctx);
    }

    /**
     * writeXml stores this as nameClass, and create() reads it back.
     */
    public String getTypeName() {
        return "HomeObj";
    }

    public void configure(ButtonObj button) {

    }

    public StringMap newProperties() {
        return new StringMap();
    }

    public void applyProperties(StringMap props) {

    }

    public boolean isLoggingOn() {
        return BoolUtils.toBoolean(NumberUtils.parseIntOrNull(properties.get("LOGGING_ON_INT")));
    }

    public Boolean getState() {
        return null;
    }

    public void refresh() {

    }

    public void onCommand(String code) {

    }

    public void onValueChange(String code, String value) {

    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float text) {
        value = text;
    }

    public String getValueText() {
        return StringUtils.floatToString(value);
    }

    public String getMinValueText() {
        return properties.get("PUSH_VALUE_MIN_FLOAT");
    }

    public String getMaxValueText() {
        return properties.get("PUSH_VALUE_MAX_FLOAT");
    }

    /**
     * Sets value from the stored push minimum text; for example, the default "0.0" gives 0.0.
     */
    public void updateMinValue() {
        value = NumberUtils.parseFloatOrNull(getMinValueText());
    }

    /**
     * Sets value from the stored push maximum text; for example, the default "255.0" gives 255.0.
     */
    public void updateMaxValue() {
        value = NumberUtils.parseFloatOrNull(getMaxValueText());
    }

    public void sendGet(String uid) {
        // A disabled object sends nothing. Otherwise every linked EvveLix receives GET with the
        // given uid.
        if (disabled)
            return;
        for (int i = 0; i < techLinks.size(); i++) {
            EvveLix t = techLinks.get(i);
            t.sendCommand(uid, "GET");
        }
    }

    /**
     * Indents by level spaces and appends the parent's description at indent 0, so it stays on the
     * same line.
     */
    @Override
    public String describe(int level) {
        final StringBuilder sb;
        sb = new StringBuilder();
        sb.append(StringUtils.spaces(level));
        sb.append("HomeObj {");
        sb.append("uid='").append(uid).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", ").append(super.describe(0)); // indent 0
        sb.append('}');
        return sb.toString();
    }

    // Programs switch this off while they drive the object; it is not the disabled flag above,
    // so a disabled light's guard does not swallow a program's command.
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Reports only busy; the disabled and enabled flags play no part here.
     */
    public boolean isBlocked() {
        return busy;
    }

    // True for the object itself and for each tech object linked to it; a null uid means any.
    public boolean isFor(String uid) {
        return uid == null || matchesUid(uid) || techLinks.findByUid(uid) != null;
    }
}

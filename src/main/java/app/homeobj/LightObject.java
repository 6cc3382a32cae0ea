/*
 * Light that is either switched on or off or, in regulation mode, dimmed to a percent of maxLevel.
 * refresh() reads the state from the last request of the first linked EvveLix, while onCommand()
 * and onValueChange() send a SET carrying the level to every link. The mode is stored as text
 * under LIGHT_REGULATION_ON. setOn and setRegulationPercent keep on and regulationPercent in step
 * with it, and a non-null percent also switches the mode on.
 */
package app.homeobj;

import android.content.Context;

import app.common.BoolUtils;
import events.HomeFormEvent;
import app.smarthome.Profile;
import app.smarthome.StringMap;
import app.evvelix.EvveLix;
import app.ui.button.ButtonView;
import app.ui.button.LightButton;
import app.util.NumberUtils;
import app.util.RandomUtil;
import app.util.StringUtils;

public class LightObject extends HomeObject {
    /**
     * Null while the state is unknown, such as while loading or after an error.
     */
    public Boolean on = null;
    public Integer regulationPercent = null;
    /**
     * Raw level for fully on, used in the percent conversions; the plain on/off check in refresh
     * compares with "255" directly instead.
     */
    public Integer maxLevel = new Integer(255);

    public LightObject() {
        // Starts in plain on/off mode.
        super(null, null);
        setRegulationOn(false);
    }

    @Override
    public Profile copy(boolean newUid) {
        LightObject b = new LightObject();
        b.copyFrom(this, newUid);
        return b;
    }

    @Override
    public void copyFrom(Profile obj, boolean newUid) {
        super.copyFrom(obj, newUid);

        LightObject o = (LightObject) obj;
        on = o.on;
        regulationPercent = o.regulationPercent;
        maxLevel = o.maxLevel;
    }

    @Override
    public ButtonView createView(Context ctx) {
        return new LightButton(ctx);
    }

    @Override
    public String getTypeName() {
        return "LightObj";
    }

    @Override
    public Boolean getState() {
        return on;
    }

    @Override
    public void refresh() {
        if (isDemo() && on == null) {
            if (isRegulationOn()) {
                setRegulationPercent(NumberUtils.percentage(RandomUtil.nextInt(0, maxLevel), maxLevel));
            } else
                setOn(RandomUtil.nextInt(0, 1) == 1);
        } else if (!disabled) {
            // Only the first linked EvveLix's response is read, while commands go to all links.
            if (techLinks.size() > 0) {
                EvveLix obj = techLinks.get(0);
                HomeFormEvent e = obj.request;
                // Nothing changes until the link has a request. An error clears both on and the
                // percent, a response sets them, and no response yet shows a loading text.
                if (e != null) {
                    errorText = null;
                    statusText = "";
                    if (e.error != null) {
                        errorText = e.error.toString();
                        // In regulation mode setOn(null) sets the percent to 0, so
                        // setRegulationPercent(null) has to follow to leave it unknown.
                        setOn(null);
                        setRegulationPercent(null);
                    } else if (obj.getResponseText() != null) {

                        if (isRegulationOn()) {
                            try {
                                int level = Integer.valueOf(obj.getResponseText());
                                setRegulationPercent(NumberUtils.percentage(level, maxLevel));
                            } catch (NumberFormatException ex) {
                                setRegulationPercent(null);
                            }
                        }
                        else {
                            // In plain mode only exactly "255" means on, so "128" reads as off.
                            setOn(obj.getResponseText().equals("255"));
                        }

                        // With REGULATION_COLOR_ON true, the response is also read as a level. A
                        // numeric response then sets the percent, which switches regulation mode
                        // on.
                        String colorOn = properties.get("REGULATION_COLOR_ON");
                        boolean useValueRegulator =
                            colorOn != null ?
                                    StringUtils.parseBooleanOrNull(colorOn)
                                    : false;
                        if (!useValueRegulator)
                            return;
                        try {
                            int level = Integer.valueOf(obj.getResponseText());
                            setRegulationPercent(NumberUtils.percentage(level, maxLevel));
                            return;
                        }
                        catch (NumberFormatException ex) {  }
                        // A non-numeric response leaves the percent unknown.
                        setRegulationPercent(null);
                    } else {
                        statusText = "Загрузка...";
                        setOn(null);
                        setRegulationPercent(null);
                    }
                }
            }
        }

    }

    @Override
    public void onCommand(String code) {
        if (disabled)
            return;
        String command = "";
        if (isRegulationOn())
            command = StringUtils.intToString(NumberUtils.percentOf(regulationPercent, maxLevel));
        else {
            Integer percent = isRegulated() ? 100 : 0;
            command = StringUtils.intToString(NumberUtils.percentOf(percent, maxLevel));
        }
        onValueChange(code, command);
    }

    @Override
    public void onValueChange(String code, String value) {
        if (disabled)
            return;
        for (int i = 0; i < techLinks.size(); i++) {
            EvveLix t = techLinks.get(i);
            t.mapProperties.put("{VALUE}", value);
            t.sendCommand(code, "SET");
        }
    }

    @Override
    public StringMap newProperties() {
        StringMap props = new StringMap();
        props.put("LIGHT_ON", "" + BoolUtils.toText(on));
        if (regulationPercent != null)
            props.put("LIGHT_REGULATION_PERCENT", "" + regulationPercent);
        return props;
    }

    @Override
    public Float getValue() {
        if (isRegulationOn()) {
            Integer newValue = NumberUtils.
                    percentOf(regulationPercent, maxLevel);
            if (newValue != null)
                return new Float(newValue);
        } else {
            if (isRegulated())
                return new Float(maxLevel);
            else
                return new Float(0);
        }
        return null;
    }

    @Override
    public String getValueText() {
        if (errorText != null)
            return "---";
        else if (on == null)
            return statusText;
        else if (isRegulationOn()) {
            if (regulationPercent == null)
                return "ххх %";
            return "" + regulationPercent + " %";
        } else if (on)
            return "ON";
        else
            return "OFF";
    }

    @Override
    public void applyProperties(StringMap props) {
        Boolean onValue = StringUtils.parseBooleanOrNull(props.get("LIGHT_ON"));
        if (onValue != null)
            on = onValue;
        Integer percent = StringUtils.parseIntOrNull(props.get("LIGHT_REGULATION_PERCENT"));
        if (percent != null)
            regulationPercent = percent;
    }

    @Override
    public void updateMinValue() {
        value = NumberUtils.parseFloatOrNull(getMinValueText());
        setOn(false);
    }

    @Override
    public void updateMaxValue() {
        value = NumberUtils.parseFloatOrNull(getMaxValueText());
        setOn(true);
    }

    @Override
    public void setValue(Float text) {
        // Can't be set
    }

    public boolean isRegulated() {
        return BoolUtils.isTrue(on);
    }

    public boolean isRegulationOn() {
        // A missing setting counts as plain on/off mode.
        String value = properties.get("LIGHT_REGULATION_ON");
        return value != null ?
                StringUtils.parseBooleanOrNull(value)
                : false;
    }

    public void setOn(Boolean on) {
        // In regulation mode the percent follows on: true gives 100, and false or null gives 0.
        this.on = on;

        if (isRegulationOn())
            regulationPercent = isRegulated() ? 100 : 0;
    }

    public void setRegulationOn(Boolean regulationOn) {
        properties.put("LIGHT_REGULATION_ON", "" + BoolUtils.toText(regulationOn));
    }

    public void setRegulationPercent(Integer percent) {
        // A non-null percent turns regulation mode on and sets on from it, so 0 means off and
        // anything else means on. A null percent leaves on unchanged.
        regulationPercent = percent;

        if (percent != null) {
            setRegulationOn(true);
            if (percent == 0)
                on = false;
            else
                on = true;
        }
    }
}

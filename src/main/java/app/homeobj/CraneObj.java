/*
 * Models an on/off crane whose state lives in the nullable Boolean on, where null means unknown.
 * In demo mode refresh picks a random state. In live mode refresh rebuilds on from the response
 * text of each linked EvveLix that has a GET template, and sendGet is what asks those links to
 * query. onCommand pushes the current state back out as OPEN or CLOSE, while newProperties and
 * applyProperties carry it through the CRANE_ON key.
 */
package app.homeobj;

import android.content.Context;

import app.common.BoolUtils;
import app.smarthome.Profile;
import app.smarthome.StringMap;
import app.state.EnumCache;
import app.evvelix.EvveLix;
import app.ui.button.ButtonView;
import app.ui.button.CraneButtonView;
import app.util.RandomUtil;
import app.util.StringUtils;

public class CraneObj extends HomeObject {
    @Override
    public String getTypeName() {
        return "CraneObj";
    }

    @Override
    public Boolean getState() {
        return on;
    }

    public Boolean on;

    public CraneObj() {
        super(null, null);
    }

    @Override
    public void refresh() {
        // in demo mode a random state is chosen only once
        if (isDemo()) {
            if (on == null) on = RandomUtil.nextInt(0, 1) == 1;
            return;
        }
        // While a command is in flight, the last known state is kept instead of being rebuilt.
        if (busy) {
            return;
        }

        if (techLinks.size() > 0) {
            // The state is cleared first so that, if no link has a response yet, on stays null and
            // shows as unknown.
            on = null;
            statusText = "---";
            // Links are read in order and each matching one overwrites on, so the last link with a
            // response decides.
            for (int i = 0; i < techLinks.size(); i++) {
                EvveLix c = techLinks.get(i);
                if (c.getResponseText() != null) {
                    if (c.commandTemplates.get("GET") != null) {
                        try {
                            // Only the exact text "255" means on; "0", "1" or " 255" all give
                            // false.
                            on = c.getResponseText().equals("255");
                        } catch (NumberFormatException e) {
                            errorText = "value=" + value + " - NumberFormatException";
                        }
                    }
                }
            }
        }
    }

    @Override
    public Profile copy(boolean state) {
        CraneObj res = new CraneObj();
        res.copyFrom(this, state);
        res.on = this.on;
        return res;
    }

    @Override
    public StringMap newProperties() {
        StringMap res = new StringMap();
        // An unknown state writes no CRANE_ON key, so saved properties never hold the text "null"
        // here.
        if (on != null) res.put("CRANE_ON", on + "");
        return res;
    }

    @Override
    public String commandTypesText() {
        int[] ctypes = EnumCache.craneCommandTypeValues();
        String ctypesStr = "";
        for (int aType : ctypes) {
            if (ctypesStr.length() > 0) ctypesStr = ctypesStr + ", ";
            ctypesStr = ctypesStr + EnumCache.curtainCommandName(aType);
        }
        return ctypesStr;
    }

    @Override
    public Float getValue() {
        // Unknown counts as 0, so getValue alone can't tell unknown from off.
        return on != null && on ? 1f : 0f;
    }

    @Override
    public String getValueText() {
        Float val = getValue();
        // Checking on here keeps an unknown state blank instead of showing CLOSE.
        return (val != null && on != null) ?  (on ? "OPEN" : "CLOSE") : "";
    }

    //********************************************************************
    //****************************Управлене*******************************
    //********************************************************************

    @Override
    public void onCommand(String cmdType) {
        if (busy) return;
        // With no known state there is nothing to send, so no link gets a command.
        if (on==null) return;
        for (int i = 0; i < techLinks.size(); i++) {
            EvveLix c = techLinks.get(i);
            c.sendCommand(cmdType, on ? "OPEN" : "CLOSE");
        }
    }

    //__________________________________Свойства________________________________________________________________________//
    @Override
    public void applyProperties(StringMap properties) {
        Boolean onRes = StringUtils.parseBooleanOrNull(properties.get("CRANE_ON"));
        // A missing or unparsable CRANE_ON leaves the current state untouched.
        if (onRes != null) this.on = onRes;
    }

    @Override
    public void updateMinValue() {
        on = false;
    }

    @Override
    public void updateMaxValue() {
        on = true;
    }

    @Override
    public void setValue(Float val) {
        // A null value clears the state to unknown.
        on = val != null ? BoolUtils.fromFloat(val) : null;
    }

    @Override
    public void sendGet(String cmdType) {
        if (busy) return;
        for (int i = 0; i < techLinks.size(); i++) {
            EvveLix c = techLinks.get(i);
            // Each link gets the GET command, and refresh later reads the answers.
            c.sendCommand(cmdType, "GET");
        }
    }

    @Override
    public void copyFrom(Profile source, boolean state) {
        super.copyFrom(source, state);
        // The cast requires source to be a CraneObj.
        CraneObj b = (CraneObj) source;
        this.on = b.on;
    }

    @Override
    public ButtonView createView(Context viewContext) {
        return new CraneButtonView(viewContext);
    }
}

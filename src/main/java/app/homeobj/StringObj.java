/*
 * Holds a text value read from the first linked EvveLix and written back through SET commands.
 * refresh copies that link's response into textValue, or its error into errorText. onCommand and
 * onValueChange fill the {VALUE} placeholder of every link before sending. The state is kept in
 * the VALUE_STR property.
 */
package app.homeobj;

import app.smarthome.Profile;
import app.smarthome.StringMap;
import app.state.EnumCache;
import app.evvelix.EvveLix;
import app.util.StringUtils;

/**
 * Holds a text value in textValue. The inherited float value is cleared on each live refresh and is
 * not used for display.
 */
public class StringObj extends HomeObject {
    @Override
    public String getTypeName() {
        return "StringObj";
    }

    @Override
    public Boolean getState() {
        // Null stays unknown; blank text counts as off and any other text as on.
        return textValue == null ? null : StringUtils.isNotBlank(textValue);
    }

    @Override
    public String getValueText() {
        return textValue;
    }

    /**
     * Starts empty rather than null, so a new object reports false, not unknown.
     */
    public String textValue = "";

    public StringObj() {
        super(null, null);
    }

    @Override
    public void onValueChange(String cmdType, String strVal) {
        if (busy) return;
        if (strVal != null) {
            for (int i = 0; i < techLinks.size(); i++) {
                EvveLix c = techLinks.get(i);
                // Set before sendCommand so that SET carries this text; with no links nothing is
                // sent and no error is recorded.
                c.mapProperties.put("{VALUE}", strVal);
                c.sendCommand(cmdType, "SET");
            }
        }

    }

    public StringObj(String Name, String descript) {
        super(Name, descript);
    }

    @Override
    public void onCommand(String cmdType) {
        // A null textValue sends nothing.
        this.onValueChange(cmdType, this.textValue);
    }

    //__________________________________Свойства________________________________________________________________________//

    @Override
    public StringMap newProperties() {
        StringMap ret = new StringMap();
        if (this.textValue != null) {
            // A null textValue writes no VALUE_STR key.
            ret.put("VALUE_STR", this.textValue);
        }
        return ret;
    }

    @Override
    public String commandTypesText() {
        int[] ctypes = EnumCache.stringCommandTypeValues();
        String ctypesStr = "";
        for (int aType : ctypes) {
            if (ctypesStr.length() > 0) ctypesStr = ctypesStr + ", ";
            // Names are joined with ", ", as in the other command lists.
            ctypesStr = ctypesStr + EnumCache.accessTypeName(aType);
        }
        return ctypesStr;
    }

    @Override
    public void refresh() {
        if (isDemo()) {
            statusText = null;
            return;
        }
        if (busy) {
            return;
        }
        if (techLinks.size() > 0) {
            errorText = null;
            statusText = "";
            value = null;
            // Only the first link is read; any further links are ignored for reading, though
            // onValueChange writes to all of them.
            EvveLix c = techLinks.get(0);
            if (c.request != null) {
                if (c.request.error != null) {
                    // On error textValue keeps its last text and only errorText is set.
                    errorText = c.request.error.toString();
                } else if (c.getResponseText() != null) {
                    textValue = c.getResponseText();
                } else {
                    // textValue is not cleared while a response is pending, so the last known text
                    // stays visible.
                    statusText = "Загрузка...";
                }
            } else {
                statusText = "Загрузка...";
            }
        }
    }

    @Override
    public Profile copy(boolean state) {
        StringObj res = new StringObj();
        res.copyFrom(this, state);
        return res;
    }

    @Override
    public void applyProperties(StringMap properties) {
        // Whatever VALUE_STR holds replaces textValue, with no parsing.
        this.textValue = properties.get("VALUE_STR");
    }

    @Override
    public void copyFrom(Profile source, boolean state) {
        super.copyFrom(source, state);
        // The cast requires source to be a StringObj.
        StringObj b = (StringObj) source;
        this.textValue = b.textValue;
    }
}

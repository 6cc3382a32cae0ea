/*
 * Adds writing to the discrete on/off model. onValueChange puts the text value into each linked
 * EvveLix as {VALUE} and sends SET, and onCommand reuses it with the current float value. The
 * state is saved under ON, which applyProperties reads back instead of the inherited VALUE key.
 */
package app.homeobj;

import android.content.Context;

import app.common.BoolUtils;
import app.smarthome.Profile;
import app.smarthome.StringMap;
import app.state.EnumCache;
import app.evvelix.EvveLix;
import app.ui.button.ButtonView;
import app.ui.button.SocketButton;
import app.util.StringUtils;

public class SocketObj extends DiscreteObj {
    @Override
    public String getTypeName() {
        return "SocketObj";
    }

    public SocketObj() {
        super(null, null);
    }

    @Override
    public void onValueChange(String cmdType, String strVal) {
        if (busy) return;
        if (strVal != null) {
            for (int i = 0; i < techLinks.size(); i++) {
                EvveLix c = techLinks.get(i);
                // The placeholder must be set before sendCommand so that the SET command carries
                // the new value.
                c.mapProperties.put("{VALUE}", strVal);
                c.sendCommand(cmdType, "SET");
            }
            // A non-null value with no links is reported as an error rather than dropped silently.
            if (techLinks.size() == 0) errorText = "No controller port specified";
        }

    }

    @Override
    public String commandTypesText() {
        int[] ctypes = EnumCache.socketCommandTypeValues();
        String ctypesStr = "";
        for (int aType : ctypes) {
            if (ctypesStr.length() > 0) ctypesStr = ctypesStr + ", ";
            ctypesStr = ctypesStr + EnumCache.accessModeName(aType);
        }
        return ctypesStr;
    }

    public SocketObj(String Name, String descrip) {
        super(Name, descrip);
    }

    @Override
    public void onCommand(String cmdType) {
        this.onValueChange(cmdType, StringUtils.floatToString(this.value));
    }

    @Override
    public void applyProperties(StringMap properties) {
        this.value = StringUtils.parseFloatOrNull(properties.get("ON"));
    }

    public String toText() {
        // Returns the opposite threshold, the one a toggle would move to: with the defaults, a
        // value of 255 gives "0.0".
        return (BoolUtils.isTrue(getState()) ? valueOff : valueOn).toString();
    }

    @Override
    public Profile copy(boolean state) {
        DiscreteObj res = new SocketObj();
        res.copyFrom(this, state);
        return res;
    }


    @Override
    public ButtonView createView(Context viewContext) {
        return new SocketButton(viewContext);
    }

    @Override
    public StringMap newProperties() {
        StringMap ret = super.newProperties();
        // ON is added on top of the inherited VALUE key, and a null value is written as "null".
        ret.put("ON", this.value + "");
        return ret;
    }
}

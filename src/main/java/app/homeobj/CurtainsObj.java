/*
 * Models curtains as a nullable Boolean open, where null means no direction. Nothing reads state
 * from the links: refresh only fills a random status text in demo mode, and sendGet does nothing.
 * So open changes only through properties, setValue or the min/max updates. onCommand turns it
 * into OPEN, CLOSE or STOP for every linked EvveLix.
 */
package app.homeobj;

import android.content.Context;

import app.common.BoolUtils;
import app.smarthome.Profile;
import app.smarthome.StringMap;
import app.state.EnumCache;
import app.evvelix.EvveLix;
import app.ui.button.ButtonView;
import app.ui.button.CurtainsButtonView;
import app.util.RandomUtil;
import app.util.StringUtils;

public class CurtainsObj extends HomeObject {
    @Override
    public String getTypeName() {
        return "CurtainsObj";
    }

    @Override
    public Boolean getState() {
        return open;
    }

    public Boolean open;

    public CurtainsObj() {
        super(null, null);
    }

    @Override
    public void refresh() {
        if (isDemo()) {
            // Only statusText is randomized and open stays as it was; in live mode refresh changes
            // nothing.
            statusText = RandomUtil.nextInt(0, 1) == 1 ? "OPEN" : "CLOSE";
        }
    }

    @Override
    public Profile copy(boolean state) {
        CurtainsObj res = new CurtainsObj();
        res.copyFrom(this, state);
        res.open = this.open;
        return res;
    }

    @Override
    public StringMap newProperties() {
        StringMap res = new StringMap();
        // ON is written even when open is null, as the text "null".
        res.put("ON", open + "");
        return res;
    }


    @Override
    public String commandTypesText() {
        int[] ctypes = EnumCache.curtainsCommandTypeValues();
        String ctypesStr = "";
        for (int aType : ctypes) {
            if (ctypesStr.length() > 0) ctypesStr = ctypesStr + ", ";
            ctypesStr = ctypesStr + EnumCache.motionCommandName(aType);
        }
        return ctypesStr;
    }

    @Override
    public Float getValue() {
        // A null open reads as 0, the same as closed.
        return open != null && open ? 1f : 0f;
    }


    //********************************************************************
    //****************************Управлене*******************************
    //********************************************************************

    @Override
    public void onCommand(String cmdType) {
        if (busy) return;
        for (int i = 0; i < techLinks.size(); i++) {
            EvveLix c = techLinks.get(i);
            // Null maps to STOP, true to OPEN and false to CLOSE, and the result goes to every
            // link unless busy.
            c.sendCommand(cmdType, open == null ? "STOP" : (open ? "OPEN" : "CLOSE"));
        }
    }

    //__________________________________Свойства________________________________________________________________________//
    @Override
    public void applyProperties(StringMap properties) {
        // The parsed result replaces open whether or not it is null.
        this.open = StringUtils.parseBooleanOrNull(properties.get("ON"));
    }

    @Override
    public void updateMinValue() {
        open = false;
    }

    @Override
    public void updateMaxValue() {
        open = true;
    }

    @Override
    public void setValue(Float val) {
        open = val != null ? BoolUtils.fromFloat(val) : null;
    }

    @Override
    public void sendGet(String cmdType) {
        // curtains are not queried
    }


    @Override
    public void copyFrom(Profile source, boolean state) {
        super.copyFrom(source, state);
        // The cast requires source to be a CurtainsObj.
        CurtainsObj b = (CurtainsObj) source;
        this.open = b.open;
    }

    @Override
    public ButtonView createView(Context viewContext) {
        return new CurtainsButtonView(viewContext);
    }
}

/*
 * Models a sensor or switch whose float value maps to on or off by exact comparison with two
 * thresholds, valueOn and valueOff. The thresholds start as properties (255 and 0 from the
 * constructor). getState reads them into the fields lazily through readFloat, which records
 * errorText when a key is blank or not a number. In live mode refresh parses each linked EvveLix
 * response into value; in demo mode it toggles value between the cached thresholds.
 */
package app.homeobj;

import app.smarthome.Profile;
import app.smarthome.StringMap;
import app.state.EnumCache;
import app.evvelix.EvveLix;
import app.util.RandomUtil;
import app.util.StringUtils;

public class DiscreteObj extends HomeObject {
    @Override
    public void applyProperties(StringMap properties) {
        String strValue = properties.get("VALUE");
        if (strValue != null) {
            try {
                // A bad VALUE keeps the old value and only records errorText.
                value = Float.valueOf(strValue);
            } catch (NumberFormatException e) {
                errorText = String.format("float format '%s'", strValue);
            }
        }
    }

    @Override
    public String getTypeName() {
        return "DiscreteObj";
    }

    @Override
    public Boolean getState() {
        // Thresholds are parsed once and cached, so later changes to the properties are not picked
        // up while the fields are non-null.
        if (valueOn == null) valueOn = readFloat("VALUE_ON_FLOAT");
        if (valueOff == null) valueOff = readFloat("VALUE_OFF_FLOAT");
        if (valueOn != null && valueOff != null && value != null) {
            // Only an exact match counts: with the defaults, 255 gives true, 0 gives false and 128
            // gives null.
            if (Float.compare(valueOn, value) == 0) return true;
            else if (Float.compare(valueOff, value) == 0) return false;
        }
        return null;
    }

    @Override
    public String getValueText() {
        // Gives "true", "false", or empty text when the value matches neither threshold.
        return getState() != null ? "" + getState() : "";
    }

    public Float valueOn = null;
    public Float valueOff = null;

    public DiscreteObj() {
        this(null, null);
    }

    public DiscreteObj(String Name, String descript) {
        super(Name, descript);
        properties.put("VALUE_OFF_FLOAT", 0f + "");
        properties.put("VALUE_ON_FLOAT", 255f + "");
    }

    @Override
    public void refresh() {
        if (isDemo()) {
            statusText = null;
            if (value == null) {
                boolean rnd = RandomUtil.nextInt(0, 1) == 1;
                // The demo toggle uses the cached fields, which stay null until getState has run.
                value = rnd ? valueOn : valueOff;

            } else if (value.equals(valueOn)) {
                value = valueOff;

            } else {
                value = valueOn;
            }
            return;
        }

        if (busy) return;

        if (techLinks.size() > 0) {
            errorText = null;
            statusText = "";
            // Value is cleared first, so it stays null unless some link supplies a number that
            // parses.
            value = null;
            for (int i = 0; i < techLinks.size(); i++) {
                EvveLix c = techLinks.get(i);
                // Only links with a request and a GET template are read, and later links overwrite
                // the value, errorText and statusText set by earlier ones.
                if (c.request != null && c.commandTemplates.containsKey("GET")) {
                    if (c.request.error != null) {
                        errorText = c.request.error.toString();
                    } else if (c.getResponseText() != null) {
                        String trimmedValue = c.getResponseText();
                        if (StringUtils.isNotBlank(trimmedValue)) {
                            try {
                                value = Float.valueOf(trimmedValue);
                            } catch (NumberFormatException e) {
                                errorText = String.format("преобразование в число: '%s'", trimmedValue);
                            }
                        } else errorText = "в ответе сервера пусто";
                    } else {
                        // A request with no response yet is reported as loading.
                        statusText = "Загрузка...";
                    }
                } else {
                    statusText = "Загрузка...";
                }
            }
        }
    }

    /**
     * Returns the parsed property or null. As a side effect it overwrites errorText, so even a
     * getState call can set an error.
     */
    public Float readFloat(String key) {
        String valueOnStr = properties.get(key);
        if (StringUtils.isNotBlank(valueOnStr)) {
            try {
                return Float.valueOf(valueOnStr);
            } catch (NumberFormatException e) {
                errorText = String.format("float format %s = '%s'", key, valueOnStr);
            }
        } else {
            errorText = key + " = null";
        }
        return null;
    }

    @Override
    public Profile copy(boolean state) {
        DiscreteObj res = new DiscreteObj(null, null);
        res.copyFrom(this, state);
        return res;
    }

    @Override
    public StringMap newProperties() {
        StringMap ret = new StringMap();
        if (value != null) {
            // Stored with Float formatting, so 255f becomes "255.0".
            ret.put("VALUE", "" + value);
        }
        return ret;
    }

    @Override
    public String commandTypesText() {
        int[] ctypes = EnumCache.discreteCommandTypeValues();
        String ctypesStr = "";
        for (int aType : ctypes) {
            if (ctypesStr.length() > 0) ctypesStr = ctypesStr + ", ";
            // Names are joined with ", ", so types a, b and c give "a, b, c".
            ctypesStr = ctypesStr + EnumCache.getOperationName(aType);
        }
        return ctypesStr;
    }


    @Override
    public void copyFrom(Profile source, boolean state) {
        super.copyFrom(source, state);
        DiscreteObj b = (DiscreteObj) source;
        // The cached thresholds are copied too, so the copy need not read them again.
        this.valueOn = b.valueOn;
        this.valueOff = b.valueOff;
    }
}

/*
 * Turns the first linked tech object's reply into a float value, or into an error text when the
 * request failed or the reply is not a number. Refreshes are skipped in demo mode, while busy or
 * without links. Subclasses change only the type name and view, since copying goes through the
 * type name.
 */
package app.homeobj;

import app.evvelix.EvveLix;
import app.smarthome.Profile;
import app.util.StringUtils;

/**
 * Numeric sensor: its value is the number that the first linked tech object answered. The display
 * range is kept in VALUE_MIN_FLOAT and VALUE_MAX_FLOAT.
 */
public class AnalogObj extends HomeObject {

    public AnalogObj(String uid, String name) {
        super(uid, name);
    }

    @Override
    public String getTypeName() {
        return "AnalogObj";
    }

    @Override
    public void refresh() {
        // Value and texts keep their last state in these cases.
        if (isDemo() || busy || techLinks.size() == 0)
            return;
        EvveLix c = techLinks.get(0);
        // No request yet: only the status changes, and value and error stay.
        if (c.request == null) {
            statusText = "Загрузка...";
            return;
        }
        // Reset first so that an old value or error never survives a new reply.
        errorText = null;
        statusText = "";
        value = null;
        if (c.request.error != null) {
            errorText = c.request.error.toString();
        } else if (StringUtils.isNotBlank(c.getResponseText())) {
            try {
                // Trimmed first, so " 21.5\n" reads as 21.5.
                value = Float.valueOf(c.getResponseText().trim());
            } catch (NumberFormatException e) {
                errorText = String.format("преобразование в число: '%s'", c.getResponseText());
            }
        }
    }

    @Override
    public String getValueText() {
        // One decimal, rounded: 21.46 shows as "21.5"; the default locale may put a comma for the
        // decimal point.
        return value != null ? String.format("%.1f", value) : "";
    }

    // The copy keeps the subclass: it is made from the type name, as loading does.
    @Override
    public Profile copy(boolean newUid) {
        HomeObject b = HomeObject.create(getTypeName());
        b.copyFrom(this, newUid);
        return b;
    }
}

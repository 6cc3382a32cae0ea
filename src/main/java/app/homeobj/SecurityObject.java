/*
 * Security tile: SocketObj behaviour plus an alarm flag read from the second linked tech object.
 */
package app.homeobj;

import android.content.Context;

import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.SecurityButton;

public class SecurityObject extends SocketObj {
    public SecurityObject() {
        super(null, null);
    }

    @Override
    public String getTypeName() {
        return "SecurityObj";
    }

    @Override
    public Profile copy(boolean newUid) {
        SecurityObject b = new SecurityObject();
        b.copyFrom(this, newUid);
        return b;
    }

    @Override
    public ButtonView createView(Context ctx) {
        return new SecurityButton(ctx);
    }

    /* Raised alarm, read from the second linked tech object: "255" is an alarm */
    public Boolean alarmState;

    @Override
    public void refresh() {
        // The parent refresh runs first, so the alarm flag is set after it.
        super.refresh();
        // In demo mode or with fewer than two links the flag keeps its last value.
        if (!isDemo() && techLinks.size() > 1) {
            String reply = techLinks.get(1).getResponseText();
            // " 255 " gives true, "0" false, and no reply gives null.
            alarmState = reply != null ? "255".equals(reply.trim()) : null;
        }
    }
}

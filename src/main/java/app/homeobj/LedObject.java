/*
 * LED object whose value is the text held by StringObj, shown by an LedButton and saved as
 * "LedObj".
 */
package app.homeobj;

import android.content.Context;

import app.ui.util.ColorUtil;
import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.LedButton;
import app.util.StringUtils;

public class LedObject
        extends StringObj {

    public LedObject() {
        super(null, null);
    }

    @Override
    public Profile copy(boolean withUid) {
        LedObject n = new LedObject();
        n.copyFrom(this, withUid);
        return n;
    }

    @Override
    public ButtonView createView(Context ctx) {
        return new LedButton(ctx);
    }

    @Override
    public String getTypeName() {
        return "LedObj";
    }

    @Override
    public Boolean getState() {
        if (textValue == null)
            return null;
        for (int i = 0; i < textValue.length(); i++) {
            char c = textValue.charAt(i);
            if (c != '0')
                return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        if (isDemo()) {
            if (StringUtils.isBlank(textValue))
                textValue = ColorUtil.toHex(ColorUtil.randomColor());
        } else
            super.refresh();
    }
}

/*
 * Shows a leak sensor's state on a tile. refreshView reads the linked home object and, when it is
 * a LeakObject, picks a status word and an icon tint from its state. The word is passed through
 * translateState into statusText. A missing or differently typed home object leaves "---".
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import com.dravera.globussmarthouse.R;

import app.common.BoolUtils;
import app.homeobj.LeakObject;

public class LeakButton extends ButtonView {
    @Override
    public void refreshView() {
        super.refreshView();
        String text = "---";
        // getLeakObj returns null unless the button's home object is a LeakObject, so any other
        // type skips the whole block.
        LeakObject leakObj = getLeakObj();
        if (leakObj != null) {
            refreshHome();
            if (leakObj.getState() != null) {
                if (BoolUtils.isTrue(leakObj.getState())) {
                    text = "ACTIVE";
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorActive));
                } else {
                    text = "NORMAL";
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorOff));
                }
            }
            else
            {
                // With a null state the object's own statusText is shown instead, and the icon
                // tint is left as it was.
                text = leakObj.statusText;
            }
        }
        statusText.setText(translateState (text));

        super.refreshView();
    }

    public LeakButton(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_leak_obj_item, this);
        bindViews();
    }

    private LeakObject getLeakObj() {
        if (buttonObj != null && buttonObj.getHomeObject() != null) {
            if (buttonObj.getHomeObject() instanceof LeakObject) {
                return (LeakObject) buttonObj.getHomeObject();
            }
        }
        return null;
    }
}

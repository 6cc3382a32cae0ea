/*
 * Shows a motion sensor's state. A true state gives ACTIVE with colorActive, a false one gives
 * NORMAL with colorOff, and a null state gives the object's statusText; the result is then
 * translated. With showValue the raw value field is appended after translation, so it is never
 * translated. Without a MotionObject the untranslated "---" is shown.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import com.dravera.globussmarthouse.R;

import app.common.BoolUtils;
import app.homeobj.MotionObject;

public class MotionButton extends ButtonView {
    @Override
    public void refreshView() {
        String text = "---";
        MotionObject motionObj = getMotionObj();

        if (motionObj != null) {
            refreshHome();

            if (motionObj.getState() != null) {
                if (BoolUtils.isTrue(motionObj.getState())) {
                    text = "ACTIVE";
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorActive));
                } else {
                    text = "NORMAL";
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorOff));
                }
            } else {
                // A null state leaves the icon tint unchanged.
                text = motionObj.statusText;
            }

            text = translateState(text);

            if (showValue)
            {
                text += "\n" + motionObj.value;
            }

        }
        statusText.setText(text);

        super.refreshView();
    }

    public MotionButton(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_motion_obj_item, this);
        bindViews();

    }

    private MotionObject getMotionObj() {
        if (buttonObj != null && buttonObj.getHomeObject() != null) {
            if (buttonObj.getHomeObject() instanceof MotionObject) {
                return (MotionObject) buttonObj.getHomeObject();
            }
        }
        return null;
    }
}

/*
 * Shows and drives a lock tile. Outside enabled and selection mode, a tap sends the lock's
 * toText() value through onValueChange and calls updateHome. refreshView swaps both the drawable
 * and the tint with the state: OPEN shows the open-lock icon in green, and CLOSE shows the
 * closed-lock icon in colorOff. It leaves "---" when there is no LockObject or no state.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import com.dravera.globussmarthouse.R;

import app.common.BoolUtils;
import app.homeobj.DiscreteObj;
import app.homeobj.LockObject;

public class LockButton extends ButtonView {
    @Override
    public void onButtonClick() {
        if (!isButtonEnabled() && !selectionPossible)
        {
            LockObject lockObj = getLockObj();

            if (lockObj != null) {
                // Sends the current toText() value with the lock's uid, then shows "Update..."
                // and calls updateHome.
                lockObj.onValueChange(lockObj.uid, lockObj.toText());
                statusText.setText("Update...");
                updateHome();
            }
        }
        else
        {
            super.onButtonClick();
        }
    }

    @Override
    public void refreshView() {
        String text = "---";
        // Held as a DiscreteObj because only getState() is read, yet getLockObj still admits only
        // LockObject instances.
        DiscreteObj lockObj = getLockObj();

        if (lockObj != null) {
            refreshHome();

            // With a null state the icon keeps whatever drawable and tint it had from the layout
            // or the last refresh.
            if (lockObj.getState() != null) {
                if (BoolUtils.isTrue(lockObj.getState())) {
                    text = "OPEN";
                    iconButton.setImageResource(R.drawable.ic_lock_open_24);
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorGreen));
                } else {
                    text = "CLOSE";
                    iconButton.setImageResource(R.drawable.ic_lock_black_24dp);
                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorOff));
                }
            }
        }

        // "OPEN", "CLOSE" and "---" all pass through translateState.
        statusText.setText(translateState (text));

        super.refreshView();
    }

    public LockButton(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_lock_obj_item, this);
        bindViews();
    }

    private LockObject getLockObj() {
        if (buttonObj != null && buttonObj.getHomeObject() != null) {
            if (buttonObj.getHomeObject() instanceof LockObject) {
                return (LockObject) buttonObj.getHomeObject();
            }
        }
        return null;
    }
}

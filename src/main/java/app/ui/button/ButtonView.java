/*
 * Base tile for every home-object button. It binds the shared child views, draws the name, status
 * area, push and logging markers and the background from the bound button object, and routes
 * clicks into selection or refresh. Subclasses inflate their own layout, call bindViews, set the
 * status text in their refreshView override and then call this refreshView. The home object is
 * read from buttonObj on each call, and refresh() from Device.Refreshable redraws through
 * refreshView.
 */
package app.ui.button;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravera.globussmarthouse.R;

import app.buttons.ButtonObj;
import app.common.BoolUtils;
import app.homeobj.HomeObject;
import app.model.Device;
import app.smarthome.Profile;
import app.ui.util.ColorUtil;
import ui.ViewUtils;
import app.util.StringUtils;

public class ButtonView extends LinearLayout implements Device.Refreshable {
    public ImageButton backgroundButton;
    public TextView nameText;
    public TextView statusText;
    public RelativeLayout statusLayout;
    public ImageButton mainButton;
    public ImageButton iconButton;
    public ImageButton pushOnButton;
    public ImageButton loggingOnButton;

    /**
     * Set after construction through setButtonObj. While it is null, refreshView skips name and
     * frame handling and isButtonEnabled returns true.
     */
    public ButtonObj buttonObj;
    public ButtonListener listener;
    /**
     * selectionPossible switches clicks into selection mode, and select holds whether this tile is
     * currently chosen. bindViews resets both.
     */
    public boolean selectionPossible;
    public boolean select;
    public Integer backgroundColor;
    public boolean showValue;

    public ButtonView(Context context) {
        super(context);
    }

    /**
     * Any id missing from the inflated layout leaves its field null, hence the checks. refreshView
     * uses mainButton without a check, so every layout must contain it.
     */
    public void bindViews() {
        backgroundButton = findViewById(R.id.ibtnBackground);
        nameText = findViewById(R.id.tvName);
        statusLayout = findViewById(R.id.rlStatus);
        statusText = findViewById(R.id.tvStatus);

        mainButton = findViewById(R.id.ibtnButton);
        if (mainButton != null) {
            mainButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    onButtonClick();
                }
            });
        }
        RelativeLayout centerLayout = findViewById(R.id.rlButton);

        iconButton = findViewById(R.id.ibIconImg);
        if (iconButton != null){
            iconButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    onIconClick();
                }
            });
        }
        pushOnButton = findViewById(R.id.ibtnPushOn);
        if (pushOnButton != null) {
            pushOnButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    onButtonClick();
                }
            });
        }
        loggingOnButton = findViewById(R.id.ibtnLoggingOn);
        if (loggingOnButton != null) {
            // The logging marker starts hidden and appears only when refreshView finds a home
            // object with logging on.
            loggingOnButton.setVisibility(GONE);
            loggingOnButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    onButtonClick();
                }
            });
        }

        // These flags are reset to their defaults here, so setSelectionPossible, setSelect and the
        // other setters only hold if they are called after the constructor has run bindViews.
        selectionPossible = false;
        select = false;
        backgroundColor = null;
        showValue = false;
    }

    public void reset() {
    }

    /**
     * Asks the home object to fetch its state by uid. The answer arrives later, except in demo
     * mode, where the view is redrawn straight away.
     */
    public void updateHome() {
        if (getHomeObj() != null){
            getHomeObj().sendGet(getHomeObj().uid);

            if (getHomeObj().demoActive)
                refreshView();
        }
    }

    private HomeObject getHomeObj()
    {
        Device device = buttonObj;
        if(device != null)
            return device.getHomeObject();

        return null;
    }

    /**
     * Subclasses call this at the start of refreshView so the home object updates itself before
     * its values are read.
     */
    public void refreshHome() {
        if (getHomeObj() != null)
            getHomeObj().refresh();

        invalidate();
    }

    @Override
    public void refresh() {
        refreshView();
        invalidate();
    }

    public void refreshView() {
        // Clears the push styling first so an earlier push highlight does not linger once the push
        // condition no longer holds.
        mainButton.setImageAlpha(255);
        if(pushOnButton != null)
            pushOnButton.setColorFilter(null);

        Profile profile = buttonObj;
        if (profile != null) {
            if (nameText != null) {
                if (StringUtils.isNotBlank(profile.name)) {
                    // Names are cut to 14 characters, or to 25 on tiles wider than 150 dp. A
                    // minWidthDp of exactly 150 still gives 14.
                    int len = 14;
                    if (buttonObj.minWidthDp != null && buttonObj.minWidthDp > 150)
                        len = 25;

                    nameText.setText(StringUtils.truncate(profile.name, len, true));
                    if (StringUtils.isNotBlank(profile.nameColor))
                        nameText.setTextColor(ColorUtil.parseColor(profile.nameColor));
                }

                nameText.setVisibility(ViewUtils.toVisibility(buttonObj.isShowName()));
            }

            if (statusLayout != null) {
                statusLayout.setVisibility(ViewUtils.toVisibility(buttonObj.isShowStatus()));
            }

            if (statusLayout != null && buttonObj.isCompact())
                statusLayout.setGravity(Gravity.LEFT);

            if (backgroundButton != null) {
                // The frame background needs both frame and name shown; hiding either one hides
                // it.
                backgroundButton.setVisibility(ViewUtils.toVisibility(buttonObj.isShowFrame() && buttonObj.isShowName()));
            }
            if (pushOnButton != null) {
                if (buttonObj.isCompact() || !buttonObj.isShowFrame())
                    pushOnButton.setVisibility(ViewUtils.toVisibility(false));
            }
        }

        // Runs after the compact check, so on a framed tile the home object's push flag can show
        // the marker again. Unframed tiles keep it hidden.
        if (pushOnButton != null) {
            if (getHomeObj() != null && buttonObj.isShowFrame()) {
                pushOnButton.setVisibility(ViewUtils.toVisibility(getHomeObj().isPushOn()));
            }
        }
        if (loggingOnButton != null) {
            if (getHomeObj() != null) {
                loggingOnButton.setVisibility(ViewUtils.toVisibility(getHomeObj().isLoggingOn()));
            }
        }

        // Background order: selection first, then a triggered push on a framed tile (which also
        // tints the push marker orange), then the spare drawable, then the on drawable for a true
        // state, then the no-frame drawable, else the default. For example, a framed tile with
        // spare set and state true shows spare.
        if (select) {
            if(buttonObj.isCompact())
                mainButton.setBackgroundResource(R.drawable.ic_layout_background_select_compact);
            else
                mainButton.setBackgroundResource(R.drawable.ic_layout_background_select);
        } else {
            if (getHomeObj() != null && getHomeObj().isPushTriggered() && buttonObj.isShowFrame()) {
                mainButton.setBackgroundResource(R.drawable.ic_layout_background_push);
                if (pushOnButton != null)
                    pushOnButton.setColorFilter(Color.rgb(255, 158, 14));
            } else if (buttonObj != null && buttonObj.spare != null && buttonObj.isShowFrame())
                mainButton.setBackgroundResource(buttonObj.spare);
            else if (buttonObj != null && buttonObj.getHomeObject() != null &&
                    BoolUtils.isTrue(buttonObj.getHomeObject().getState()) && buttonObj.isShowFrame())
                mainButton.setBackgroundResource(R.drawable.ic_layout_background_on);
            else if (buttonObj != null && !buttonObj.isShowFrame())
                mainButton.setBackgroundResource(R.drawable.ic_layout_background_no);
            else
                mainButton.setBackgroundResource(R.drawable.ic_layout_background);
        }

        if (backgroundButton != null) {
            if (backgroundColor != null)
                backgroundButton.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * In selection mode the click toggles select and reports the uid to onSelect. When
     * isButtonEnabled is true the view is also redrawn, so both branches can run on one click.
     */
    public void onButtonClick() {
        if(selectionPossible){
            select = !select;
            refreshView();
        }

        if(isButtonEnabled()){
            refreshView();
        }

        if (listener != null  && buttonObj != null && selectionPossible)
            listener.onSelect(buttonObj.uid);
    }

    public void onIconClick() {
        onButtonClick();
    }

    public void notifyValueChanged() {
        if (listener != null  && buttonObj != null)
            listener.onValueChanged(buttonObj.uid);
    }

    /**
     * Maps known state keys to localized strings. Blank input gives an empty string, and any other
     * text, such as "---" or a number, is returned unchanged.
     */
    public String translateState(String state) {
        if (StringUtils.isBlank(state))
            return "";

        switch (state) {
            case "ON":
                return getResources().getText(R.string.on) + "";
            case "OFF":
                return getResources().getText(R.string.off) + "";
            case "OPEN":
                return getResources().getText(R.string.open) + "";
            case "OPENING":
                return getResources().getText(R.string.opening) + "";
            case "CLOSE":
                return getResources().getText(R.string.close) + "";
            case "CLOSING":
                return getResources().getText(R.string.closing) + "";
            case "STOP":
                return getResources().getText(R.string.stop) + "";
            case "NORMAL":
                return getResources().getText(R.string.normal) + "";
            case "ALARM":
                return getResources().getText(R.string.alarm) + "";
            case "ACTIVE":
                return getResources().getText(R.string.active) + "";
        }

        return state;
    }

    /**
     * Returns the profile's hidden flag, or true when no button object is bound.
     */
    public boolean isButtonEnabled() {
        Profile profile = buttonObj;
        if(profile != null){
            return profile.hidden;
        }

        return true;
    }

    public ButtonObj getButtonObj() {
        return buttonObj;
    }
    public void setButtonObj(ButtonObj buttonObj){
        this.buttonObj = buttonObj;
    }

    public void setButtonObjListener(ButtonListener listener){
        this.listener = listener;
    }

    public Integer getIbtnBackgroundColor(){
        return backgroundColor;
    }
    public void setIbtnBackgroundColor(Integer color){
        backgroundColor = color;
    }

    public void setSelect(boolean select){
        this.select = select;
    }
    public void setSelectionPossible(boolean selectionPossible){
        this.selectionPossible = selectionPossible;
    }
    public void setShowValue(boolean showValue){
        this.showValue = showValue;
    }

    public interface ButtonListener {
        void onValueChanged(String uid);
        void onSelect(String uid);
        void onUpdate(String uid);
    }
}

/*
 * Shows a macro tile with an active switch, a program-selection button and a line for the tag or
 * last start time. The switch writes the macro's active flag and calls notifyValueChanged, but
 * only while ready is true. refreshView clears ready while it sets the switch from the model, so
 * its own setChecked does not write back. In normal use the switch is enabled and tile taps do
 * nothing. In enabled or selection mode the switch is disabled and taps go to ButtonView.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dravera.globussmarthouse.R;

import app.button.VirtualMacrosButtonObj;
import app.util.DateUtils;

public class MacrosButton extends ButtonView {

    public Switch activeSwitch;

    public MacrosButton(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_macros_obj_item, this);
        bindViews();

        // Icon taps are routed to onButtonClick, which in this class acts only in enabled or
        // selection mode.
        ImageButton ibIconImg = (ImageButton)findViewById(R.id.ibIconImg);
        ibIconImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onButtonClick();
            }
        });




        ImageButton ibtnSelectImg = (ImageButton)findViewById(R.id.ibtnSelectImg);
        ibtnSelectImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getButtonObj() != null) {
                    if (buttonObj != null) {
                        // Passes the navigation id R.id.nav_program and this button's uid to the
                        // button object's onChildEvent.
                        buttonObj.onChildEvent(R.id.nav_program, buttonObj.uid);
                    }
                }
            }
        });



        activeSwitch = (Switch) findViewById(R.id.swActively);
        activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (ready) {
                    // getMacrosOf returns null when buttonObj is null, and in that case toggling
                    // changes nothing.
                    if (getMacrosOf(MacrosButton.this) != null) {
                        getMacrosOf(MacrosButton.this).active = isChecked;
                        notifyValueChanged();
                    }
                }
            }
        });
    }

    // set while the view is being refreshed so programmatic switch changes are ignored
    public boolean ready = false;

    @Override
    public void refreshView()
    {
        ready = false;
        super.refreshView();

        VirtualMacrosButtonObj macrosObj = getMacrosObj();

        if (macrosObj != null) {

            // setChecked fires the change listener, but ready is false at this point, so the model
            // is not rewritten.
            activeSwitch.setChecked(macrosObj.active);
            macrosObj.loadActivation(getContext());


            if (macrosObj.isTagged()) {
                statusText.setText(macrosObj.tag);
            } else {
                // If the macro is neither tagged nor started, statusText keeps its previous text.
                if (macrosObj.lastStart != null) {
                    String lastStartText = DateUtils.formatShortDateTime(macrosObj.lastStart);
                    statusText.setText(getResources().getText(R.string.macros_last_start) + " " + lastStartText);
                }
            }
        }

        boolean disable = false;

        // Enabled and selection mode both disable the switch, matching onButtonClick, which
        // forwards taps only in those modes.
        if (isButtonEnabled() || selectionPossible) {
            disable = true;
        }

        activeSwitch .setEnabled(!disable);

        // Only after this line can a user toggle reach the model.
        ready = true;
    }

    @Override
    public void onButtonClick()
    {
        if (isButtonEnabled() || selectionPossible)
        {
            super.onButtonClick();
        }
    }

    private VirtualMacrosButtonObj getMacrosObj()
    {
        if (this.buttonObj != null) {
            return (VirtualMacrosButtonObj) this.buttonObj;
        }
        return null;
    }

    /**
     * Static accessor that the anonymous switch listener uses to reach the private getMacrosObj.
     */
    public static VirtualMacrosButtonObj getMacrosOf(MacrosButton btn)
    {
        return btn.getMacrosObj();
    }
}

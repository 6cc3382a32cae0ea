/*
 * Shows an air-conditioner home object as a button tile and turns its eight control buttons into
 * numbered commands. The constructor inflates the layout and then calls bindViews, which wires
 * each control to sendCommand with a fixed code. sendCommand forwards that code to the object's
 * linked tech objects and asks the home object for fresh state. refreshView builds the status line
 * from the object's state and then hands over to the base class for the frame and background.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.dravera.globussmarthouse.R;

import app.common.BoolUtils;
import app.homeobj.AirConditionerObj;
import app.model.Device;
import app.state.EnumCache;
import app.evvelix.EvveLix;

public class AirConditionerButtonView extends ButtonView {
    public AirConditionerButtonView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating into this view must come before bindViews, because bindViews looks up the
        // child views by id and would find none otherwise.
        inflater.inflate(R.layout.button_air_conditioner_obj_item, this);
        bindViews();
    }

    @Override
    public void bindViews() {
        super.bindViews();

        // Each control passes a fixed integer that EnumCache.commandTypeName turns into the
        // command name that is sent. Speed-minus sends 7 and speed-plus sends 6, so the codes do
        // not follow the order in which the buttons are bound here.
        ImageButton ibOnOff = findViewById(R.id.ibOnOff);
        ibOnOff.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sendCommand(2);
            }
        });

        ImageButton ibMode = findViewById(R.id.ibMode);
        ibMode.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sendCommand(3);
            }
        });

        ImageButton ibTempPlus = findViewById(R.id.ibTempPlus);
        ibTempPlus.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sendCommand(4);
            }
        });

        ImageButton ibTempMinus = findViewById(R.id.ibTempMinus);
        ibTempMinus.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sendCommand(5);
            }
        });

        ImageButton ibSpeedMinus = findViewById(R.id.ibSpeedMinus);
        ibSpeedMinus.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sendCommand(7);
            }
        });

        ImageButton ibSpeedPlus = findViewById(R.id.ibSpeedPlus);
        ibSpeedPlus.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sendCommand(6);
            }
        });

        ImageButton ibModeHoriz = findViewById(R.id.ibModeHoriz);
        ibModeHoriz.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sendCommand(8);
            }
        });

        ImageButton ibModeVert = findViewById(R.id.ibModeVert);
        ibModeVert.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sendCommand(9);
            }
        });
    }

    @Override
    public void refreshView() {
        // The status stays "---" when there is no air-conditioner object or it reports itself
        // unavailable. translateState returns unknown text unchanged, so the dashes are shown as
        // they are.
        String state = "---";

        AirConditionerObj obj = getAirConditionerObj();
        if (obj != null && !obj.isUnavailable()) {
            refreshHome();

            // A non-null state gives ON or OFF. With no state, the object's own status text is
            // shown instead, translated only if it matches one of the known keys.
            if (obj.getState() != null)
                state = BoolUtils.isTrue(obj.getState()) ? "ON" : "OFF";
            else
                state = obj.statusText;
        }

        statusText.setText(translateState(state));

        // Called last so the base class applies name, frame and background on top of the status
        // text set here.
        super.refreshView();
    }

    /**
     * Returns the home object only when it is an air conditioner, so a button bound to another
     * kind of object sends nothing and shows dashes.
     */
    private AirConditionerObj getAirConditionerObj()
    {
        Device device = buttonObj;
        if(device != null) {
            if (device.getHomeObject() != null && device.getHomeObject() instanceof AirConditionerObj)
                return (AirConditionerObj) device.getHomeObject();
        }

        return null;
    }

    // Sends the command code to every linked tech object, unless the button is in selection or enabled mode
    public void sendCommand(int command) {
        // Commands are sent only when the button is neither enabled nor selectable. Otherwise the
        // press is handled as a plain button click, which toggles selection or redraws.
        if(!isButtonEnabled() && !selectionPossible){
            AirConditionerObj obj = getAirConditionerObj();
            if (obj != null) {
                // Each entry in techLinks is cast to EvveLix, so the list may hold only those.
                for (int i = 0; i < obj.techLinks.size(); i++)
                    obj.techLinks.get(i).sendCommand(obj.uid, EnumCache.commandTypeName(command));

                // The placeholder stays until a later refresh replaces it. updateHome requests the
                // object's current state and redraws at once only in demo mode.
                statusText.setText("Update...");
                updateHome();
            }
        } else
            onButtonClick();
    }
}

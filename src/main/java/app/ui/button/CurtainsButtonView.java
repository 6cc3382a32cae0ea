/*
 * Shows a curtains tile with open, close and stop buttons for the CurtainsObj that is the bound
 * button's home object. Outside edit and selection mode, each press sets the object's open flag to
 * true, false or null. It then either calls newProperties (demo mode) or sends OPEN, CLOSE or STOP
 * with the button uid to every tech link, and finally refreshes. refreshView derives the status
 * line only from the open flag, with null shown as STOP.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.dravera.globussmarthouse.R;

import app.buttons.ButtonObj;
import app.homeobj.CurtainsObj;

public class CurtainsButtonView extends ButtonView {

    public CurtainsButtonView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_curtains_obj_item, this);
        bindViews();
    }

    /**
     * Null when nothing is bound or the home object is not curtains; each handler then does
     * nothing.
     */
    private CurtainsObj getCurtainsObj() {
        if (buttonObj != null && buttonObj.getHomeObject() != null) {
            if (buttonObj.getHomeObject() instanceof CurtainsObj) {
                return (CurtainsObj) buttonObj.getHomeObject();
            }
        }
        return null;
    }

    @Override
    public void bindViews() {
        super.bindViews();

        ImageButton openButton = findViewById(R.id.ibtnOpen);
        openButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In edit or selection mode the tap goes to the generic click handler
                // and no command is sent.
                if (isButtonEnabled() || selectionPossible) {
                    onButtonClick();
                    return;
                }
                CurtainsObj curtains = getCurtainsObj();
                if (curtains == null) {return;}
                ButtonObj buttonObj = CurtainsButtonView.this.buttonObj;
                if (buttonObj == null) {return;}
                // The open flag is set before the command or demo update, so the refresh below
                // shows the new state at once, without waiting for any device reply.
                curtains.open = true;
                String parameter = buttonObj.uid;
                if (curtains.demoActive) {
                    // In demo mode no command goes out; newProperties is called on the object
                    // after the flag change instead.
                    curtains.newProperties();
                }else{
                    curtains.statusText = "Open";
                    for (int i = 0; i < curtains.techLinks.size(); i++) {
                        curtains.techLinks.get(i).sendCommand(parameter,"OPEN");
                    }
                }
                // Обновляем статус после отправки команды
                refreshView();

            }
        });

        ImageButton closeButton = findViewById(R.id.ibtnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isButtonEnabled() || selectionPossible) {
                    onButtonClick();
                    return;
                }
                CurtainsObj curtains = getCurtainsObj();
                // Close and stop check the object and the binding in one condition, with the same
                // outcome as the separate checks in open.
                if (curtains != null && buttonObj != null) {
                    curtains.open = false;
                    String parameter = buttonObj.uid;
                    if (curtains.demoActive) {
                        curtains.newProperties();
                    }else{
                        curtains.statusText = "Close";
                        for (int i = 0; i < curtains.techLinks.size(); i++) {
                            curtains.techLinks.get(i).sendCommand(parameter,"CLOSE");
                        }
                    }
                    // Обновляем статус после отправки команды
                    refreshView();
                }
            }
        });

        ImageButton stopButton = findViewById(R.id.ibtnStop);
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isButtonEnabled() || selectionPossible) {
                    onButtonClick();
                    return;
                }
                CurtainsObj curtains = getCurtainsObj();
                if (curtains != null && buttonObj != null) {
                    // The stored status text is already translated. Stopped curtains are neither
                    // open nor closed.
                    curtains.statusText = translateState("STOP");
                    curtains.open = null;
                    String parameter = buttonObj.uid;
                    if (curtains.demoActive) {
                        curtains.newProperties();
                    }else{
                        for (int i = 0; i < curtains.techLinks.size(); i++) {
                            curtains.techLinks.get(i).sendCommand(parameter,"STOP");
                        }
                    }
                    // Обновляем статус после отправки команды
                    refreshView();

                }
            }
        });
    }

    @Override
    public void refreshView() {
        // The base refresh runs first here, so the status text set below is what stays visible.
        super.refreshView();
        CurtainsObj curtainsObj = getCurtainsObj();
        if (curtainsObj != null) {
            refreshHome();
            if (curtainsObj.open != null){
                statusText.setText(translateState(curtainsObj.open ? "OPEN" : "CLOSE"));
            }else{
                statusText.setText(translateState(translateState("STOP")));
            }
        }else {
            // With no curtains bound, the line reads the translated ERROR.
            statusText.setText(translateState("ERROR"));
        }
    }
}

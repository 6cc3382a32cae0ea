/*
 * Shows a crane tile with open and close buttons and a status line, backed by the CraneObj that is
 * the bound button's home object. Outside edit and selection mode, a press either flips the
 * object's on flag (demo mode) or sends OPEN or CLOSE with the button uid to every tech link. It
 * then shows a transitional OPENING or CLOSING status. After a real command, a 40 second delayed
 * task clears the object's status text and calls updateHome; in demo mode the view refreshes at
 * once.
 */
package app.ui.button;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.dravera.globussmarthouse.R;

import app.buttons.ButtonObj;
import app.homeobj.CraneObj;

public class CraneButtonView extends ButtonView {

    public CraneButtonView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_crane_obj_item, this);
        bindViews();
    }

    /**
     * Returns null when nothing is bound or the home object is not a crane, and each handler stops
     * on that null.
     */
    private CraneObj getCraneObj() {
        if (buttonObj != null && buttonObj.getHomeObject() != null) {
            if (buttonObj.getHomeObject() instanceof CraneObj) {
                return (CraneObj) buttonObj.getHomeObject();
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
                // instead of sending a command.
                if (isButtonEnabled() || selectionPossible) {
                    onButtonClick();
                    return;
                }
                CraneObj craneObj = getCraneObj();
                if (craneObj == null) {return;}
                ButtonObj buttonObj = CraneButtonView.this.buttonObj;
                if (buttonObj == null) {return;}
                // The button uid is the parameter each tech link receives along with the command.
                String parameter = buttonObj.uid;
                if (craneObj.demoActive){
                    craneObj.on = true;
                } else {
                    for (int i = 0; i < craneObj.techLinks.size(); i++) {
                        craneObj.techLinks.get(i).sendCommand(parameter, "OPEN");
                    }
                }
                // The transitional text stays until a later refresh overwrites it from the
                // object's state.
                statusText.setText(translateState("OPENING"));
                checkStatusAfterDelay();
            }
        });
        ImageButton closeButton = findViewById(R.id.ibtnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isButtonEnabled() || selectionPossible) {
                    onButtonClick();
                    return;
                }
                CraneObj craneObj = getCraneObj();
                if (craneObj == null) {return;}
                ButtonObj buttonObj = CraneButtonView.this.buttonObj;
                if (buttonObj == null) {return;}
                String parameter = buttonObj.uid;
                if (craneObj.demoActive) {
                    craneObj.on = false;
                } else {
                    for (int i = 0; i < craneObj.techLinks.size(); i++) {
                        craneObj.techLinks.get(i).sendCommand(parameter, "CLOSE");
                    }
                }
                statusText.setText(translateState("CLOSING"));
                checkStatusAfterDelay();

            }
        });
    }

    @Override
    public void refreshView() {
        String status = "ERROR";
        CraneObj craneObj = getCraneObj();
        if (craneObj != null) {
            refreshHome();
            // A null on flag means the position is unknown, so the object's own status text is
            // shown translated; otherwise OPEN or CLOSE follows the flag.
            if (craneObj.on == null) {
                status = craneObj.statusText;
                statusText.setText(translateState(status));
            } else {
                status = craneObj.on ? "OPEN" : "CLOSE";
                statusText.setText(translateState(status));
            }
        } else {
            // With no crane bound, the line reads the translated ERROR.
            statusText.setText(translateState(status));
        }
        super.refreshView();
    }
    public void checkStatusAfterDelay() {
        // Проверяем статус только если демо не активно
        CraneObj craneObj = getCraneObj();
        boolean isDemoActive = craneObj != null && craneObj.demoActive;
        if (!isDemoActive) {
            // new Handler() binds to the calling thread's looper, here the UI thread of the click,
            // so the delayed task runs there and may touch views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CraneObj craneCurtains = getCraneObj();
                    if (craneCurtains != null) {
                        // The object's status text is cleared before updateHome is asked to reload
                        // the tile.
                        craneCurtains.statusText = "";
                    }
                    updateHome();
                }
            }, 40000); // Задержка 40 секунд
        } else {
            // Если демо активно, сразу обновляем отображение
            refreshView();
        }
    }
}

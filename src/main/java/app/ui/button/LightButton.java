/*
 * Controls a light tile. For a light with regulation on, a tap opens a LevelPickerDialog seeded
 * with regulationPercent (0 when null) and given maxLevel; the picked level goes through
 * applyLevel. Otherwise a tap toggles the light and sends a command. refreshView builds the status
 * from one of three sources: the object's statusText when on is null, a percentage with a
 * three-band tint for regulated lights, or a translated ON/OFF. The raw value may be appended.
 * Controls act only when neither the enabled flag nor selection mode is set.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.core.content.ContextCompat;

import com.dravera.globussmarthouse.R;

import app.callbacks.AppSelection;
import app.homeobj.LightObject;
import app.ui.dialog.LevelPickerDialog;

public class LightButton extends ButtonView {

    /**
     * Handed to LevelPickerDialog as its last argument each time the picker opens; the default is
     * 100.
     */
    public int maxLevel = 100;

    @Override
    public void bindViews()
    {
        super.bindViews();
        iconButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_light_24dp));
    }

    @Override
    public void onButtonClick() {
        if (!isButtonEnabled() && !selectionPossible)
        {

            LightObject lightObj = getLightObj();

            if (lightObj != null) {
                if (lightObj.isRegulationOn()) {

                    AppSelection.getInstance();

                    LevelPickerDialog.Listener clPl = new LevelPickerDialog.Listener() {
                        @Override
                        public void onPicked(int id, int c) {
                            applyLevel(c);
                        }

                        @Override
                        public void cancel() {
                        }
                    };

                    int level = 0;

                    // A null regulationPercent opens the picker at level 0.
                    if (lightObj.regulationPercent != null) {
                        level = lightObj.regulationPercent;
                    }

                    LevelPickerDialog cLD = new LevelPickerDialog(getContext(), clPl, level, false, maxLevel);
                    cLD.show();

                } else {
                    // The new on value is the opposite of isRegulated(), not of the on field.
                    // onCommand then sends it with the light's uid.
                    lightObj.setOn(!lightObj.isRegulated());
                    lightObj.onCommand(lightObj.uid);

                    statusText.setText("Update...");
                    updateHome();
                }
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
        LightObject lightObj = getLightObj();

        if (lightObj != null) {
            refreshHome();

            // When errorText is set, no status word is built, and text stays "---" apart from any
            // appended value.
            if (lightObj.errorText == null) {
                if (lightObj.on == null)
                {
                    text = lightObj.statusText;
                }
                else
                {
                    if (lightObj.isRegulationOn()) {

                        if (lightObj.regulationPercent == null) {
                            text = "ххх %";
                        } else {
                            text = lightObj.regulationPercent + " %";

                            // Tint bands: 0 or less gives colorOff, 1 to 95 gives colorOnRegul,
                            // and above 95 gives colorOn. For example, 50 gives colorOnRegul and
                            // 96 gives colorOn.
                            if (lightObj.regulationPercent <= 95) {
                                if (lightObj.regulationPercent > 0) {
                                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorOnRegul));
                                }
                                else
                                {
                                    iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorOff));
                                }
                            }
                            else
                            {
                                iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorOn));
                            }

                        }

                    } else {

                        // on is non-null here because the null case was handled above, so
                        // comparing it to false is safe to unbox.
                        if (lightObj.on == false) {

                            text = "OFF";
                            // Only ON and OFF are translated. Percentages, statusText and "---"
                            // are shown as is, because the final setText does not call
                            // translateState.
                            text = translateState(text);

                            iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorOff));
                        } else {

                            text = "ON";
                            text = translateState(text);

                            iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorOn));
                        }

                    }
                }
            }
            // With showValue, getValue() is added on a second line even when errorText is set.
            if (showValue)
            {
                text += "\n" + lightObj.getValue();
            }
        }

        statusText.setText(text);
        super.refreshView();
    }

    /**
     * Stores the picked level with setRegulationPercent and sends it through onCommand. The status
     * then reads "Update..." until the next refresh.
     */
    public void applyLevel(int level)
    {
        LightObject lightObj = getLightObj();

        if (lightObj != null) {
            lightObj.setRegulationPercent(level);
            lightObj.onCommand(lightObj.uid);

            statusText.setText("Update...");
            updateHome();
        }
    }


    public LightButton(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_light_obj_item, this);
        bindViews();

    }

    private LightObject getLightObj() {
        if (buttonObj != null && buttonObj.getHomeObject() != null) {
            if (buttonObj.getHomeObject() instanceof LightObject) {
                return (LightObject) buttonObj.getHomeObject();
            }
        }
        return null;
    }
}

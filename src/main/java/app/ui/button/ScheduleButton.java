/*
 * Edits a schedule held by a VirtualScheduleButtonObj inside a home-screen button. refreshView
 * copies the object's active flag, time and date range and weekday flags into the inputs while
 * updatingUi is false. It then shows either the object's status message or its last start and end
 * times. The constructor's listeners write each user edit straight back into the object and call
 * notifyValueChanged. The switch and checkboxes check updatingUi, while the text watchers check
 * that focus lies within this button. In enabled or selection mode the inputs are disabled and
 * clicks go to the base class.
 */
package app.ui.button;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import app.button.VirtualMacrosButtonObj;
import app.button.VirtualScheduleButtonObj;
import app.util.DateUtils;
import app.util.WeekSchedule;

import com.dravera.globussmarthouse.R;

import java.util.Date;

public class ScheduleButton extends ButtonView {
    /**
     * All input views are looked up in the constructor after inflation, and the listeners attached
     * there read and write the schedule object.
     */
    public Switch activeSwitch;
    public EditText startTimeInput;
    public EditText endTimeInput;
    public EditText startDateInput;
    public EditText endDateInput;
    public CheckBox mondayBox;
    public CheckBox tuesdayBox;
    public CheckBox wednesdayBox;
    public CheckBox thursdayBox;
    public CheckBox fridayBox;
    public CheckBox saturdayBox;
    public CheckBox sundayBox;
    /**
     * Visible only for an unsupported object that has a last start or last end time.
     */
    public ImageButton clearLastButton;

    /**
     * Casts without a type check, so any bound button object must be a VirtualScheduleButtonObj.
     * The result is null only when no button object is set.
     */
    private VirtualScheduleButtonObj getScheduleObj() {
        if ((buttonObj != null)) {
            return (VirtualScheduleButtonObj) buttonObj;
        } else {
            return null;
        }
    }

    /**
     * Outside enabled and selection mode a click does nothing, so the inputs are the only way to
     * edit.
     */
    @Override
    public void onButtonClick() {
        if (isButtonEnabled() || selectionPossible) {
            super.onButtonClick();
        }
    }

    @Override
    public void refreshView() {
        updatingUi = false;
        super.refreshView();
        // timing is read without a null check here, unlike in the listeners, so a bound schedule
        // object needs its timing set.
        VirtualScheduleButtonObj scheduleObj = getScheduleObj();
        if (scheduleObj != null) {
            activeSwitch.setChecked(scheduleObj.active);
            WeekSchedule weekSchedule = getScheduleObj().timing;
            startTimeInput.setText(weekSchedule.startTimeText());
            endTimeInput.setText(weekSchedule.endTimeText());

            // Uses the same dd.MM.yyyy pattern the date watchers parse with.
            startDateInput.setText(DateUtils.formatWithPattern(weekSchedule.startDate, "dd.MM.yyyy"));
            endDateInput.setText(DateUtils.formatWithPattern(weekSchedule.endDate, "dd.MM.yyyy"));

            // Recolours the inputs from the stored values rather than the text just set.
            updateTimeColors();

            // Day numbers run from 1 for Monday to 7 for Sunday, matching setDayEnabled in the
            // checkbox listeners.
            mondayBox.setChecked(getScheduleObj().timing.isDayEnabled(1));
            tuesdayBox.setChecked(getScheduleObj().timing.isDayEnabled(2));

            wednesdayBox.setChecked(getScheduleObj().timing.isDayEnabled(3));
            thursdayBox.setChecked(getScheduleObj().timing.isDayEnabled(4));

            fridayBox.setChecked(getScheduleObj().timing.isDayEnabled(5));
            saturdayBox.setChecked(getScheduleObj().timing.isDayEnabled(6));

            sundayBox.setChecked(getScheduleObj().timing.isDayEnabled(7));

            // статус и кнопка сброса
            scheduleObj.loadActivation(getContext());

            // loadActivation runs just before this branch. Supported objects show their
            // statusMessage and never the clear button.
            if (scheduleObj.isSupported()) {
                statusText.setText(scheduleObj.statusMessage);
                clearLastButton.setVisibility(GONE);
            } else {
                String sLastStart = "";
                Date lastStart = scheduleObj.lastStart;
                if (lastStart != null)
                    sLastStart = "" + DateUtils.formatShortDateTime(lastStart);

                String sLastEnd = "";
                Date lastEnd = scheduleObj.lastEnd;
                if (lastEnd != null)
                    sLastEnd = "" + DateUtils.formatShortDateTime(lastEnd);
                // Status appears when either time exists. For example, only lastStart set gives
                // the label, ": ", the formatted start and " - " with nothing after, and the clear
                // button shows.
                if (!sLastStart.isEmpty() || !sLastEnd.isEmpty()) {
                    statusText.setText(getResources().getText(R.string.macros_last_start) + ": " +
                            sLastStart + " - " + sLastEnd);
                    clearLastButton.setVisibility(VISIBLE);
                } else {
                    statusText.setText("");
                    clearLastButton.setVisibility(GONE);
                }
            }
        }

        // enableButton is true in enabled or selection mode, the same condition under which
        // onButtonClick passes the click on. The inputs are then locked, so they are editable only
        // in the other mode. clearLastButton is not affected.
        boolean enableButton = isButtonEnabled() || selectionPossible;
        activeSwitch.setEnabled(!enableButton);
        startTimeInput.setEnabled(!enableButton);
        endTimeInput.setEnabled(!enableButton);
        startDateInput.setEnabled(!enableButton);
        endDateInput.setEnabled(!enableButton);
        mondayBox.setEnabled(!enableButton);
        tuesdayBox.setEnabled(!enableButton);
        wednesdayBox.setEnabled(!enableButton);
        thursdayBox.setEnabled(!enableButton);
        fridayBox.setEnabled(!enableButton);
        saturdayBox.setEnabled(!enableButton);
        sundayBox.setEnabled(!enableButton);
        // From here on, switch and checkbox changes count as user edits. The text watchers do not
        // look at this flag.
        updatingUi = true;
    }

    /**
     * Recomputes all four input colours from timing. The default is black; both fields of a pair
     * turn magenta when start is after end, and any field whose value is null turns red. For
     * example, start time 18:00 and end time 08:00 turn both time inputs magenta. timing is read
     * without a null check, so callers need a schedule object with timing.
     */
    public final void updateTimeColors() {
        startTimeInput.setTextColor(Color.BLACK);
        endTimeInput.setTextColor(Color.BLACK);
        startDateInput.setTextColor(Color.BLACK);
        endDateInput.setTextColor(Color.BLACK);

        WeekSchedule weekSchedule = getScheduleObj().timing;
        // after() is strict, so equal start and end stay black.
        if ((weekSchedule.startTime != null) && (weekSchedule.endTime != null)
                && (weekSchedule.startTime.after(weekSchedule.endTime))) {
            startTimeInput.setTextColor(Color.MAGENTA);
            endTimeInput.setTextColor(Color.MAGENTA);
        }
        // Red cannot clash with magenta, since magenta needs both values present.
        if (weekSchedule.startTime == null) {
            startTimeInput.setTextColor(Color.RED);
        }
        if (weekSchedule.endTime == null) {
            endTimeInput.setTextColor(Color.RED);
        }

        if ((weekSchedule.startDate != null) && (weekSchedule.endDate != null)
                && (weekSchedule.startDate.after(weekSchedule.endDate))) {
            startDateInput.setTextColor(Color.MAGENTA);
            endDateInput.setTextColor(Color.MAGENTA);
        }
        if (weekSchedule.startDate == null) {
            startDateInput.setTextColor(Color.RED);
        }
        if (weekSchedule.endDate == null) {
            endDateInput.setTextColor(Color.RED);
        }
    }

    // false while refreshView fills the inputs, so the listeners ignore those changes
    public boolean updatingUi = false;

    /**
     * Inflation and bindViews come first, so every findViewById below finds the schedule layout's
     * views.
     */
    public ScheduleButton(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_schedule_obj_item, this);
        bindViews();
        // An icon tap goes through this class's onButtonClick, which reaches the base class only
        // in enabled or selection mode.
        ImageButton iconButton = findViewById(R.id.ibIconImg);
        iconButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick();
            }
        });

        ImageButton selectButton = findViewById(R.id.ibtnSelectImg);
        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the program navigation id and this button's uid to the button object
                // through onChildEvent.
                if (getButtonObj() != null) {
                    if (buttonObj != null)
                        buttonObj.onChildEvent(R.id.nav_program, buttonObj.uid);
                }
            }
        });
        activeSwitch = findViewById(R.id.swActively);
        activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Copies the new checked value into the object's active flag and reports the
                // change.
                if ((updatingUi) && (getScheduleObj() != null)) {
                    getScheduleObj().active = b;
                    notifyValueChanged();
                }
            }
        });
        startTimeInput = findViewById(R.id.etStartTime);
        startTimeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Gated on hasFocus of this ScheduleButton, which is true when it or a child holds
                // focus, instead of on updatingUi. Text set while nothing inside is focused is
                // therefore not parsed back.
                if ((getScheduleObj() != null) && (getScheduleObj().timing != null) && (hasFocus())) {
                    WeekSchedule weekSchedule = getScheduleObj().timing;
                    // Parsed as 24-hour HH:mm and stored whatever the result. If the result is
                    // null, updateTimeColors shows the field in red.
                    weekSchedule.startTime = DateUtils.parseWithPattern(editable.toString(), "HH:mm");
                    updateTimeColors();
                    // The colours are refreshed before the change is reported, so the inputs
                    // reflect the new value at once.
                    notifyValueChanged();
                }
            }
        });
        // Same flow as the start time watcher, writing endTime.
        endTimeInput = findViewById(R.id.etEndTime);
        endTimeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if ((getScheduleObj() != null) && (getScheduleObj().timing != null) && (hasFocus())) {
                    WeekSchedule weekSchedule = getScheduleObj().timing;
                    weekSchedule.endTime = DateUtils.parseWithPattern(editable.toString(), "HH:mm");
                    updateTimeColors();
                    notifyValueChanged();
                }
            }
        });
        // Same flow with the dd.MM.yyyy pattern, writing startDate.
        startDateInput = findViewById(R.id.etStartDate);
        startDateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if ((getScheduleObj() != null) && (getScheduleObj().timing != null) && (hasFocus())) {
                    WeekSchedule weekSchedule = getScheduleObj().timing;
                    weekSchedule.startDate = DateUtils.parseWithPattern(editable.toString(), "dd.MM.yyyy");
                    updateTimeColors();
                    notifyValueChanged();
                }
            }
        });
        // Same flow with the dd.MM.yyyy pattern, writing endDate.
        endDateInput = findViewById(R.id.etEndDate);
        endDateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if ((getScheduleObj() != null) && (getScheduleObj().timing != null) && (hasFocus())) {
                    WeekSchedule weekSchedule = getScheduleObj().timing;
                    weekSchedule.endDate = DateUtils.parseWithPattern(editable.toString(), "dd.MM.yyyy");
                    updateTimeColors();
                    notifyValueChanged();
                }
            }
        });
        // Checkbox n sets day n, from Monday as 1 through Sunday as 7. Each listener needs
        // updatingUi and a non-null timing.
        mondayBox = findViewById(R.id.cbMonday);
        mondayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if ((updatingUi) && (getScheduleObj() != null) && (getScheduleObj().timing != null)) {
                    getScheduleObj().timing.setDayEnabled(1, b);
                    notifyValueChanged();
                }
            }
        });
        tuesdayBox = findViewById(R.id.cbTuesday);
        tuesdayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if ((updatingUi) && (getScheduleObj() != null) && (getScheduleObj().timing != null)) {
                    getScheduleObj().timing.setDayEnabled(2, b);
                    notifyValueChanged();
                }
            }
        });
        wednesdayBox = findViewById(R.id.cbWednesday);
        wednesdayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if ((updatingUi) && (getScheduleObj() != null) && (getScheduleObj().timing != null)) {
                    getScheduleObj().timing.setDayEnabled(3, b);
                    notifyValueChanged();
                }
            }
        });
        thursdayBox = findViewById(R.id.cbThursday);
        thursdayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if ((updatingUi) && (getScheduleObj() != null) && (getScheduleObj().timing != null)) {
                    getScheduleObj().timing.setDayEnabled(4, b);
                    notifyValueChanged();
                }
            }
        });
        fridayBox = findViewById(R.id.cbFriday);
        fridayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if ((updatingUi) && (getScheduleObj() != null) && (getScheduleObj().timing != null)) {
                    getScheduleObj().timing.setDayEnabled(5, b);
                    notifyValueChanged();
                }
            }
        });
        saturdayBox = findViewById(R.id.cbSaturday);
        saturdayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if ((updatingUi) && (getScheduleObj() != null) && (getScheduleObj().timing != null)) {
                    getScheduleObj().timing.setDayEnabled(6, b);
                    notifyValueChanged();
                }
            }
        });
        sundayBox = findViewById(R.id.cbSunday);
        sundayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if ((updatingUi) && (getScheduleObj() != null) && (getScheduleObj().timing != null)) {
                    getScheduleObj().timing.setDayEnabled(7, b);
                    notifyValueChanged();
                }
            }
        });

        // Clears the stored last run, persists it with saveActivation, reports the change and
        // refreshes. With both times null, refreshView then hides this button in either branch.
        clearLastButton = findViewById(R.id.ibClearLast);
        clearLastButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // VirtualScheduleButtonObj is assignable to VirtualMacrosButtonObj, whose
                // lastStart, lastEnd and saveActivation are all this handler uses.
                VirtualMacrosButtonObj virtualMacrosButtonObj = getScheduleObj();
                if (virtualMacrosButtonObj != null) {
                    Context viewContext = getContext();
                    virtualMacrosButtonObj.lastStart = null;
                    virtualMacrosButtonObj.lastEnd = null;
                    virtualMacrosButtonObj.saveActivation(viewContext);
                    notifyValueChanged();
                    // refreshView runs after saving, so the status line and button visibility
                    // follow the cleared times.
                    refreshView();
                }
            }
        });
    }
}

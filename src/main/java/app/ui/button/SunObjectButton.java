/*
 * Edits and shows a sun-driven schedule tile. The switch and the angle, latitude, longitude and
 * time zone fields write into a VirtualSunButtonObj, and each such change reruns refreshSunInfo
 * and notifyValueChanged. refreshSunInfo asks the object to calculate sun times and shows azimuth,
 * altitude, sunrise and sunset. It then turns the angle settings into a start and an end, clamps
 * them to sunrise and sunset, and stores them in the object's WeekSchedule. refreshView fills
 * every field from the object with isUpdating false, so its own writes are not taken as user
 * input, and reports the last activation with a button to clear it.
 */
package app.ui.button;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import app.button.VirtualMacrosButtonObj;
import app.button.VirtualSunButtonObj;
import app.smarthome.Profile;
import app.util.DateUtils;
import app.util.StringUtils;
import app.util.WeekSchedule;

import com.dravera.globussmarthouse.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SunObjectButton extends ButtonView
{
    /**
     * Midnight, used as the start of the day span passed to DateUtils.timeOf.
     */
    public static final int ZERO = 0;

    public Switch activeSwitch;
    /**
     * Start and end display the derived window and are never editable; refreshView always disables
     * them.
     */
    public EditText startTimeEdit,endTimeEdit;

    public EditText aEdit;
    public EditText a1Edit;
    public EditText a2Edit;
    public EditText latEdit;
    public EditText lonEdit;
    public EditText timezoneEdit;


    public TextView resultTitleText;
    public TextView resultTimeText;
    public TextView azimutText;
    public TextView altitudeText;

    /**
     * Shown only while a last start or end exists and the object is not tagged; pressing it wipes
     * both times and saves.
     */
    public ImageButton clearLastButton;

    /**
     * Casts without a type check, so buttonObj must be a VirtualSunButtonObj whenever it is set;
     * the listeners and updateTimeColors all reach the object through here.
     */
    private VirtualSunButtonObj getSunObj()
    {
        if (buttonObj != null) {
            return (VirtualSunButtonObj) buttonObj;
        }
        return null;
    }


    @Override
    public void onButtonClick() {
        // Unlike the graphic tile, a press outside enabled or selection mode does nothing here;
        // the select button is the route to the owner.
        if (isButtonEnabled() || selectionPossible) {
            super.onButtonClick();
        }
    }


    @Override
    public void refreshView() {

        // isUpdating stays false while the fields are filled, so the switch listener ignores the
        // setChecked below; it becomes true only at the very end.
        isUpdating = false;

        super.refreshView();

        VirtualSunButtonObj sun = getSunObj();
        if (sun != null) {

            activeSwitch.setChecked(sun.active);

            // timing is used without a null check, so the object must carry a schedule before any
            // refresh.
            WeekSchedule schedule = getSunObj().timing;

            startTimeEdit.setText(schedule.startTimeText());
            endTimeEdit.setText(schedule.endTimeText());

            // Writing these fields fires their watchers, which store the value only when this
            // tile's view tree has focus.
            aEdit.setText(StringUtils.intToString(sun.originAngle));
            a1Edit.setText(StringUtils.intToString(sun.angleStep));
            a2Edit.setText(StringUtils.intToString(sun.angleLimit));
            latEdit.setText(StringUtils.doubleToString(sun.latitude));
            lonEdit.setText(StringUtils.doubleToString(sun.longitude));
            timezoneEdit.setText(StringUtils.intToString(sun.timezone));

            // refreshSunInfo may replace the start and end texts just written, because it derives
            // them again from the angles.
            refreshSunInfo();

            // Activation is reloaded after the sun recalculation, so the status below reflects the
            // last start and end the object loads.
            sun.loadActivation(getContext());

            // A tag replaces the last-run line and hides the clear button.
            if (sun.isTagged()) {
                statusText.setText(sun.tag);
                clearLastButton.setVisibility(View.GONE);
            }
            else
            {
                // If only lastStart is set, fullOn is that time followed by " - " and nothing
                // after it; if both are null, the line is blanked and the clear button hidden.
                String lastOn = sun.lastStart != null ? "" + DateUtils.formatShortDateTime(sun.lastStart) : "";
                String fullOn = lastOn  + " - ";
                String lastOff = sun.lastEnd != null ? "" + DateUtils.formatShortDateTime(sun.lastEnd) : "";
                fullOn += lastOff;

                if (!lastOn.isEmpty() || !lastOff.isEmpty()) {
                    String s = getResources().getText(R.string.macros_last_start).toString()+": "+fullOn;
                    statusText.setText(s);

                    clearLastButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    statusText.setText("");
                    clearLastButton.setVisibility(View.GONE);
                }
            }
        }

        // isOff is true in normal or selection mode, so the inputs are editable only when both
        // flags are false.
        boolean isOff = isButtonEnabled() || selectionPossible;
        activeSwitch.setEnabled(!isOff);
        startTimeEdit.setEnabled(false);
        endTimeEdit.setEnabled(false);
        aEdit.setEnabled(!isOff);
        a1Edit.setEnabled(!isOff);
        a2Edit.setEnabled(!isOff);
        latEdit.setEnabled(!isOff);
        lonEdit.setEnabled(!isOff);
        timezoneEdit.setEnabled(!isOff);

        isUpdating = true;
    }

    /**
     * Gate for the switch listener: false during refreshView and before the first one, so only
     * later user toggles change active.
     */
    public boolean isUpdating=false;

    /**
     * Recalculates the sun for the current inputs and derives schedule.startTime/endTime. Any
     * exception is logged and swallowed, so the widgets can be left partly updated.
     */
    public void refreshSunInfo()
    {
        try {
            VirtualSunButtonObj sun = getSunObj();
            if ( sun != null) {
                // The azimuth, altitude, utcHour, utcMinute and rise and set dates read below are
                // the ones present after this call.
                sun.calculateSunTimes();

                // Azimuth and altitude are shown with one decimal after their labels.
                azimutText.setText(String.format("%s %.1f %s", getContext().getString(R.string.sun_azimut), sun.azimuth, "\u00b0"));
                altitudeText.setText(String.format("%s %.1f %s", getContext().getString(R.string.sun_altitude), sun.altitude, "\u00b0"));

                // The title shows the object's utcHour and utcMinute as an HH:mm clock time.
                Date date = DateUtils.timeOf(sun.utcHour,sun.utcMinute);
                String sunTime = DateUtils.formatWithPattern(date, "HH:mm");
                resultTitleText.setText(String.format("%s %s", getContext().getString(R.string.sun_in), sunTime ));

                WeekSchedule schedule = getSunObj().timing;
                // Both sunrise and sunset are needed to clamp the window; otherwise the schedule
                // is cleared and the fields show ---.
                if ( sun.riseDate!= null && sun.setDate!=null) {

                    String s = "" + getContext().getString(R.string.sun_start_time) + " " + DateUtils.formatWithPattern(sun.riseDate, "HH:mm") + " ";
                    s += getContext().getString(R.string.sun_end_time) + " " + DateUtils.formatWithPattern(sun.setDate, "HH:mm");

                    resultTimeText.setText(s);



                    // totalTime is the span between these two clock times, and the angle scaling
                    // below divides it into 360 parts.
                    Calendar startTime = Calendar.getInstance();
                    startTime.setTime(DateUtils.timeOf(ZERO, ZERO));

                    Calendar endTime = Calendar.getInstance();
                    endTime.setTime(DateUtils.timeOf(24, ZERO));

                    // Map the angle settings onto a fraction of the day and clamp to sunrise/sunset
                    if ( sun.originAngle !=null && sun.angleStep!=null && sun.angleLimit!=null) {
                        double totalTime = endTime.getTimeInMillis() - startTime.getTimeInMillis();

                        // The angle is scaled by totalTime / 360 into a millisecond offset. With a
                        // 24 h span, origin 90 and step 10 give 80 * 86,400,000 / 360 = 19,200,000
                        // ms, 5 h 20 min.
                        long startOffset = Math.round((getSunObj().originAngle - getSunObj().angleStep) * totalTime / 360.0);
                        // The end adds the limit to the origin: with a 24 h span, origin 90 and
                        // limit 30 give 120 * 86,400,000 / 360 = 28,800,000 ms, which is 8 h.
                        long endOffset = Math.round(totalTime * (getSunObj().originAngle + getSunObj().angleLimit) / 360.0);


                        // The offsets are durations from midnight, so their hour and minute are read
                        // in UTC before timeOf rebuilds them as clock times.
                        Calendar startUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        // Reading HOUR_OF_DAY in UTC wraps the offsets. With a 24 h span, origin 5
                        // and step 20 give -3,600,000 ms, which reads as 23:00, and offsets beyond
                        // one day lose their whole days.
                        startUtc.setTimeInMillis(startOffset);
                        Calendar endUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        endUtc.setTimeInMillis(endOffset);


                        // Seconds and milliseconds of the offsets are dropped, because only hour
                        // and minute are passed on.
                        Date windowStart = DateUtils.timeOf(startUtc.get(Calendar.HOUR_OF_DAY), startUtc.get(Calendar.MINUTE));
                        Date windowEnd = DateUtils.timeOf(endUtc.get(Calendar.HOUR_OF_DAY), endUtc.get(Calendar.MINUTE));

                        // Clamping keeps the window inside daylight: a start before sunrise moves
                        // to sunrise, and an end after sunset moves to sunset.
                        if (windowStart.before(sun.riseDate))
                            windowStart = sun.riseDate;
                        if (windowEnd.after(sun.setDate))
                            windowEnd = sun.setDate;

                        // The derived pair replaces whatever the schedule held; if any angle is
                        // null, the schedule keeps its previous times.
                        schedule.startTime = windowStart;
                        schedule.endTime = windowEnd;
                    }


                    // Colours are set from the new times before the check below, so an inverted
                    // pair is still shown in magenta.
                    updateTimeColors();

                    startTimeEdit.setText(schedule.startTimeText());
                    endTimeEdit.setText(schedule.endTimeText());

                    // A start not before its end, such as 18:00 to 07:00, leaves the schedule
                    // empty while the edit texts keep showing that pair.
                    if (schedule.startTime!=null && schedule.endTime!=null) {
                        if (schedule.startTime.compareTo(schedule.endTime) >= 0) {

                            schedule.startTime= null;
                            schedule.endTime = null;
                        }
                    }


                    // The last-run status is rebuilt here as well. Unlike refreshView, when there
                    // are no last times only the clear button is hidden and the status text stays
                    // as it was, and a tag leaves the button's visibility unchanged.
                    sun.loadActivation(getContext());

                    if (sun.isTagged()) {
                        statusText.setText(sun.tag);
                    }
                    else
                    {
                        String fullOn = "";
                        String lastOn = sun.lastStart != null ?  ""+DateUtils.formatShortDateTime(sun.lastStart) : "";
                        fullOn += lastOn  + " - ";
                        String lastOff = sun.lastEnd != null ? DateUtils.formatShortDateTime(sun.lastEnd) : "";
                        fullOn += lastOff;

                        if (!lastOn.isEmpty() || !lastOff.isEmpty()) {
                            s = getResources().getText(R.string.macros_last_start).toString() + ": " + fullOn;
                            statusText.setText(s);

                            clearLastButton.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            clearLastButton.setVisibility(View.GONE);
                        }
                    }
                }
                else
                {

                    // Without both sunrise and sunset no window can be formed, so the schedule
                    // holds no times.
                    schedule.startTime= null;
                    schedule.endTime = null;
                    resultTimeText.setText("---");

                    startTimeEdit.setText("---");
                    endTimeEdit.setText("---");
                }
            }

        }
        catch (Exception ex)
        {
            Log.d("LOG_SUN", "ERROR! "+ex.toString());
        }
    }

    /**
     * Resets the input colours to black, then marks an inverted pair magenta and a missing start
     * or end red. The magenta and red cases cannot overlap, since magenta needs both times
     * present.
     */
    public final void updateTimeColors() {
        int color = Color.BLACK;
        startTimeEdit.setTextColor(color);
        endTimeEdit.setTextColor(color);
        aEdit.setTextColor(color);
        a1Edit.setTextColor(color);
        a2Edit.setTextColor(color);
        latEdit.setTextColor(color);
        lonEdit.setTextColor(color);

        // getSunObj is not null-checked here, so this must only be called with a sun object
        // attached.
        WeekSchedule schedule = getSunObj().timing;
        if (schedule.startTime!=null && schedule.endTime!=null) {
            if (schedule.startTime.compareTo(schedule.endTime) >= 0) {
                startTimeEdit.setTextColor(Color.MAGENTA);
                endTimeEdit.setTextColor(Color.MAGENTA);
            }
        }

        if (schedule.startTime==null)
            startTimeEdit.setTextColor(Color.RED);

        if (schedule.endTime==null)
            endTimeEdit.setTextColor(Color.RED);


    }



    /**
     * The listeners below reach the sun object through this, passing the enclosing button.
     */
    public static VirtualSunButtonObj getSunObjOf(SunObjectButton button) {
        return button.getSunObj();
    }

    public SunObjectButton(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_sun_obj_item, this);

        bindViews();

        ImageButton ib = (ImageButton) findViewById(R.id.ibIconImg);
        ib.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick();
            }
        });

        ImageButton selectButton = (ImageButton) findViewById(R.id.ibtnSelectImg);
        selectButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Select always forwards the uid to the owner with the program navigation id.
            Profile profile = getButtonObj();
            if (profile != null) {
                if (buttonObj != null) {
                    buttonObj.onChildEvent(R.id.nav_program, buttonObj.uid);
                }
            }
        }    });




        activeSwitch = (Switch) findViewById(R.id.swActively);
        activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only user toggles after a completed refresh reach the object; the new state is
                // then reported through notifyValueChanged.
                if (isUpdating && getSunObjOf(SunObjectButton.this) != null) {
                    getSunObjOf(SunObjectButton.this).active = isChecked;
                    notifyValueChanged();
                }
            }
        });

        startTimeEdit = (EditText) findViewById(R.id.etStartTime);

        startTimeEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            public void afterTextChanged(Editable s) {

                    // The start and end watchers change nothing; their fields are display-only and
                    // are rewritten by refreshSunInfo.
                    if (getSunObjOf(SunObjectButton.this) != null ) {
                        if (getSunObjOf(SunObjectButton.this).timing != null)
                        {
                            hasFocus();
                        }
                    }
            }
        });



        endTimeEdit = (EditText) findViewById(R.id.etEndTime);

        endTimeEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            public void afterTextChanged(Editable s) {

                if (getSunObjOf(SunObjectButton.this) != null ) {
                    if (getSunObjOf(SunObjectButton.this).timing != null)
                    {
                        hasFocus();
                    }

                }


            }
        });

        //--------------------------------------------------------------------------------------------
        aEdit = (EditText) findViewById(R.id.etA);
        aEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            public void afterTextChanged(Editable s) {

                // hasFocus checks whether this tile or one of its children holds focus, so text
                // written by code while focus is elsewhere is not stored.
                if (getSunObjOf(SunObjectButton.this) != null &&  hasFocus())
                    if (s != null ) {
                        try {
                            // Whatever parseIntOrNull returns is stored, null included; if it
                            // throws, the old angle stays but the recalculation and notification
                            // still run.
                            getSunObjOf(SunObjectButton.this).originAngle = StringUtils.parseIntOrNull(s.toString());
                        }
                            catch (Exception ex)
                            {
                                Log.d("LOG_SUN", "ERROR! "+ex.toString());
                            }

                        // Recalculating on each keystroke keeps the window and its texts in step
                        // with a partly typed value.
                        refreshSunInfo();

                        notifyValueChanged();
                    }
            }
        });
        //--------------------------------------------------------------------------------------------
        a1Edit = (EditText) findViewById(R.id.etA1);
        a1Edit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            public void afterTextChanged(Editable s) {

                if (getSunObjOf(SunObjectButton.this) != null &&  hasFocus())
                    if (s != null )  {
                        try {
                            // angleStep is subtracted from the origin to place the start of the
                            // window.
                            getSunObjOf(SunObjectButton.this).angleStep = StringUtils.parseIntOrNull(s.toString());
                        }
                        catch (Exception ex)
                    {
                        Log.d("LOG_SUN", "ERROR! "+ex.toString());
                    }

                        refreshSunInfo();

                        notifyValueChanged();
                    }
            }
        });

        //--------------------------------------------------------------------------------------------
        a2Edit = (EditText) findViewById(R.id.etA2);
        a2Edit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            public void afterTextChanged(Editable s) {

                if (getSunObjOf(SunObjectButton.this) != null &&  hasFocus())
                    if (s != null ) {
                        try {
                            // angleLimit is added to the origin to place the end of the window.
                            getSunObjOf(SunObjectButton.this).angleLimit = StringUtils.parseIntOrNull(s.toString());
                        }
                        catch (Exception ex)
                        {
                            Log.d("LOG_SUN", "ERROR! "+ex.toString());
                        }

                        refreshSunInfo();

                        notifyValueChanged();
                    }
            }
        });


        //--------------------------------------------------------------------------------------------
        latEdit = (EditText) findViewById(R.id.etLat);
        latEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            public void afterTextChanged(Editable s) {

                if (getSunObjOf(SunObjectButton.this) != null &&  hasFocus())
                    if (s != null )  {
                        try {
                            // Latitude and longitude are parsed as doubles; the same store,
                            // recalculate and notify order applies.
                            getSunObjOf(SunObjectButton.this).latitude = StringUtils.parseDoubleOrNull(s.toString());
                        }
                    catch (Exception ex)
                    {
                        Log.d("LOG_SUN", "ERROR! "+ex.toString());
                    }

                        refreshSunInfo();

                        notifyValueChanged();
                    }
            }
        });

        //--------------------------------------------------------------------------------------------
        lonEdit = (EditText) findViewById(R.id.etLon);
        lonEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            public void afterTextChanged(Editable s) {

                if (getSunObjOf(SunObjectButton.this) != null &&  hasFocus())
                    if (s != null )  {
                        try {
                            getSunObjOf(SunObjectButton.this).longitude = StringUtils.parseDoubleOrNull(s.toString());
                        }
                        catch (Exception ex)
                        {
                            Log.d("LOG_SUN", "ERROR! "+ex.toString());
                        }

                        refreshSunInfo();

                        notifyValueChanged();
                    }
            }
        });
        //--------------------------------------------------------------------------------------------

        //--------------------------------------------------------------------------------------------
        timezoneEdit = (EditText) findViewById(R.id.etTimezone);
        timezoneEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            public void afterTextChanged(Editable s) {

                if (getSunObjOf(SunObjectButton.this) != null &&  hasFocus())
                    if (s != null )  {
                        try {
                            // The time zone is parsed and stored as an integer, like the angles.
                            getSunObjOf(SunObjectButton.this).timezone = StringUtils.parseIntOrNull(s.toString());
                        }
                        catch (Exception ex)
                        {
                            Log.d("LOG_SUN", "ERROR! "+ex.toString());
                        }

                        refreshSunInfo();

                        notifyValueChanged();
                    }
            }
        });
        //--------------------------------------------------------------------------------------------

        resultTimeText = (TextView) findViewById(R.id.tvResultTime);
        resultTitleText = (TextView) findViewById(R.id.tvResultTitle);

        azimutText = (TextView) findViewById(R.id.etResultAzimut);
        altitudeText = (TextView) findViewById(R.id.etResultAltitude);

        clearLastButton = (ImageButton) findViewById(R.id.ibClearLast);
        clearLastButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sun object is used through its VirtualMacrosButtonObj type here to clear its
                // last start and end.
                VirtualMacrosButtonObj obj = getSunObjOf(SunObjectButton.this);
                if (obj != null) {
                    Context context = getContext();
                    obj.lastStart = null;
                    obj.lastEnd = null;
                    // The cleared times are saved before refreshView, which calls loadActivation
                    // again.
                    obj.saveActivation(context);
                    notifyValueChanged();
                    // If the reload leaves both times null and there is no tag, the refresh blanks
                    // the status line and hides this button.
                    refreshView();
                }
            }});
    }
}

/*
 * Extends the schedule button with sun settings (three angles, latitude, longitude, timezone) and
 * with calculateSunTimes, which derives the sun's azimuth and altitude for the current moment and
 * today's rise and set times. The settings are stored as XML attributes a, a1, a2, lat, lon and
 * timezone, written after the schedule attributes by saveAttributes and read back one node at a
 * time by readAttr. onInit supplies defaults that calculateSunTimes reads, and calculateSunTimes
 * puts its results into public fields rather than a return value.
 */
package app.button;

import android.content.Context;
import android.util.Log;

import com.dravera.globussmarthouse.R;

import app.ui.button.ButtonView;
import app.ui.button.SunObjectButton;
import app.util.DateUtils;
import app.util.RandomUtil;
import app.util.RandomUtil.DegreeParts;
import app.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import app.smarthome.Profile;

public class VirtualSunButtonObj extends VirtualScheduleButtonObj {

    /**
     * Boxed so each can be null; saveAttributes writes no attribute for a null field, and readAttr
     * then leaves that field untouched on reload.
     */
    public Integer originAngle;
    public Integer angleStep;
    public Integer angleLimit;

    public Double latitude; //широта
    public Double longitude; //долгота
    public Integer timezone; // часовой пояс
    /**
     * Set by calculateSunTimes only when its rise test passes; onInit resets both to null.
     */
    public Date riseDate, setDate;

    /**
     * In degrees; altitude comes from asin, so it stays within -90..90.
     */
    public Double azimuth;
    public Double altitude;

    /**
     * super.readAttr runs first; each name below is matched on its own, so a node with any other
     * name leaves these fields as they were.
     */
    @Override
    public void readAttr(Context context, Node node, Profile macros) {
                super.readAttr(context, node, macros);

        if("a".equals(node.getNodeName()))
            this.originAngle = StringUtils.parseIntOrNull(node.getNodeValue());

        if("a1".equals(node.getNodeName()))
            this.angleStep = StringUtils.parseIntOrNull(node.getNodeValue());

        if("a2".equals(node.getNodeName()))
            this.angleLimit = StringUtils.parseIntOrNull(node.getNodeValue());

        if("lat".equals(node.getNodeName())) //широта
            this.latitude = StringUtils.parseDoubleOrNull(node.getNodeValue());

        if("lon".equals(node.getNodeName())) //долгота
            this.longitude = StringUtils.parseDoubleOrNull(node.getNodeValue());

        if("timezone".equals(node.getNodeName())) //часовой пояс
            this.timezone = StringUtils.parseIntOrNull(node.getNodeValue());
    }

    /**
     * Runs super.onInit first, which sets the schedule name and adds an end button, then overrides
     * name, minWidthDp and maxKoef and sets the sun defaults; coordinates are decimal degrees and
     * timezone is in hours.
     */
    @Override
    public void onInit(Context context) {
        super.onInit(context);
        if(context != null) name = context.getString(R.string.button_sun_name);
        minWidthDp = 200;
        maxKoef = 1f;

        originAngle = 180;
        angleStep = 30;
        angleLimit = 30;
        latitude = 55.75;
        longitude = 37.6166;
        timezone = 3;
        riseDate = null;
        setDate = null;

    }

    @Override
    public ButtonView createView(Context context) {
        return new SunObjectButton(context);
    }

    @Override
    public void saveAttributes(Context context, Element element) {
        super.saveAttributes(context, element);

        if( originAngle != null)
            element.setAttribute("a", StringUtils.intToString( originAngle));

        if( angleStep != null)
            element.setAttribute("a1", StringUtils.intToString( angleStep));

        if( angleLimit != null)
            element.setAttribute("a2", StringUtils.intToString( angleLimit));

        if( latitude != null)
            element.setAttribute("lat", StringUtils.doubleToString(latitude));

        if( longitude != null)
            element.setAttribute("lon", StringUtils.doubleToString(longitude));

        if( timezone != null)
            element.setAttribute("timezone", StringUtils.intToString(timezone));

    }

    /**
     * Same steps as the schedule button's writeNode; the literal class name matches className().
     */
    @Override
    public void writeNode(Context context, Element activity, Document dom) {
        saved = false;
        Element e = dom.createElement("ButtonObj");
        writeXml(context, activity, dom, e);
        e.setAttribute("nameClass", "VirtualSunButtonObj");
        saveAttributes(context, e);
        saveActivation(context);
        saved = true;
    }

    @Override
    public String className() {
        return "VirtualSunButtonObj";
    }


    /**
     * Read from Calendar.getInstance(), so they follow the device's default time zone.
     */
    public int utcHour, utcMinute;
    public void calculateSunTimes() {
        Log.d("LOG_BUTTON_OBJ", "CALC");

        // The locals shadow the fields, hence this.; each coordinate is later rebuilt unsigned as
        // degrees + minutes/60 + seconds/3600 and multiplied by its sign.
        DegreeParts latitude = RandomUtil.toDegreeParts(this.latitude);
        DegreeParts longitude = RandomUtil.toDegreeParts(this.longitude);

        Calendar calendar = Calendar.getInstance();
        utcHour = calendar.get(Calendar.HOUR_OF_DAY);
        utcMinute = calendar.get(Calendar.MINUTE);
        int cy = calendar.get(Calendar.YEAR);
        int cm = calendar.get(Calendar.MONTH) + 1;
        int cd = calendar.get(Calendar.DATE);

        Log.d("LOG_BUTTON_OBJ", "CY = " + cy + ", CM = " + cm + ", CD = " + cd + ", UTCHours = " + utcHour + ", UTCMinutes = " + utcMinute);

        // Day count from year, month and day; every term is double, so the divisions keep their
        // fractions instead of truncating.
        double d = 367.0*cy - 7 * ( cy + (cm+9.0)/12 ) / 4 + 275.0*cm/9 + cd - 730530;

        double w = 282.9404 + 4.70935e-5 * d;
        double e = 0.016709 - 1.151e-9 * d;
        double a = 1;
        double M = RandomUtil.normalizeDegrees(356.0470 + 0.9856002585 * d);
        double oblecl = 23.4393 - 3.563e-7 * d;

        Log.d("LOG_BUTTON_OBJ", "d = " + d + ", w = " + w + ", a = " + a + ", e = " + e + ", M = " + M + ", oblecl = " + oblecl );


        double L = RandomUtil.normalizeDegrees(w + M);
        double E = M + (180 / Math.PI) * e * Math.sin(M * Math.PI / 180) * (1.0 + e * Math.cos(M * Math.PI / 180));

        double x = Math.cos(E * Math.PI / 180) - e;
        double y = Math.sin(E * Math.PI / 180) * Math.sqrt(1.0 - e*e);

        double r = Math.sqrt(x*x + y*y);
        double v = Math.atan2( y, x) * (180 / Math.PI);
        double lon = RandomUtil.normalizeDegrees(v + w);

        x = r * Math.cos(lon * Math.PI / 180);
        y = r * Math.sin(lon * Math.PI / 180);
        double z = 0.0;

        Log.d("LOG_BUTTON_OBJ", "L = " + L + ", E = " + E + ", x = " + x + ", y = " + y + ", r = " + r + ", v = " + v + ", lon = " + lon);

        double xequat = x;
        double yequat = y * Math.cos(oblecl * Math.PI / 180) + z * Math.sin(oblecl * Math.PI / 180);
        double zequat = y * Math.sin(oblecl * Math.PI / 180) + z * Math.cos(oblecl * Math.PI / 180);

        double ra = Math.atan2(yequat, xequat) * (180 / Math.PI);
        double dec = Math.asin(zequat / r) * (180 / Math.PI);

        // latForHour comes from the longitude parts; longForHour adds the sign back, and
        // longForHour / 15 turns it into hours here and in the rise and set pass.
        double sign_lon = longitude.sign;
        double latForHour = longitude.degrees + longitude.minutes / 60.0 + longitude.seconds / 3600.0;
        double longForHour = sign_lon * latForHour;

        double UT = 12.0 + L / 15;
        double LT = utcHour + (double) utcMinute / 60;
        if(timezone != null) LT -= timezone;
        double LST = UT + LT + longForHour / 15;
        // Wraps LST into 0..24: 27.5 becomes 3.5 and -2 becomes 22.
        LST = LST - 24 * Math.floor(LST / 24);

        double H =  RandomUtil.normalizeDegrees(15 * (LST - ra / 15)) * Math.PI / 180;
        double decRAD = dec * Math.PI / 180;
        double X = Math.cos(H) * Math.cos(decRAD);
        double Y = Math.sin(H) * Math.cos(decRAD);
        double Z = Math.sin(decRAD);



        // sign_lon now holds the latitude's sign, which the later sign_lon * lat terms rely on.
        sign_lon = latitude.sign;
        double lat = latitude.degrees + latitude.minutes / 60.0 + latitude.seconds / 3600.0;
        double latRAD = sign_lon * lat * Math.PI / 180;
        // Rotates by the latitude: at 90 degrees, xhor = X and zhor = Z, so altitude equals dec.
        double xhor = X * Math.sin(latRAD) - Math.cos(latRAD) * Z;
        double yhor = Y;
        double zhor = X * Math.cos(latRAD) + Math.sin(latRAD) * Z;

        double az = Math.atan2(yhor, xhor) * (180 / Math.PI) + 180;
        double alt = Math.asin(zhor) * (180 / Math.PI);
        azimuth = RandomUtil.normalizeDegrees(az);
        altitude = alt;
        Log.d("LOG_BUTTON_OBJ", "azimuth = " + azimuth + ", altitude = " + altitude );


        timing.startTime = null;
        timing.endTime = null;
        calendar = Calendar.getInstance();
        // d is overwritten with the day of the year.
        d = calendar.get(Calendar.DAY_OF_YEAR);
        // With the default longitude, longForHour / 15 is 2.508, so d_zero = d + (6 - 2.508) / 24
        // = d + 0.1455 and d_total = d + 0.6455; d_zero feeds the rise side and d_total the set
        // side.
        double d_temp =  ((6 - longForHour / 15)/24);
        double d_zero = d + d_temp;
         d_temp =  ((18 - longForHour / 15)/24);
        double d_total = d + d_temp;

        double m1 = 0.9856 * d_zero -3.289;
        double gl1 = RandomUtil.sunTrueLongitude(m1);
        double m2 = 0.9856 * d_total -3.289;
        double gl2 = RandomUtil.sunTrueLongitude(m2);
        double ras = RandomUtil.rightAscensionHours(gl1);
        double rav = RandomUtil.rightAscensionHours(gl2);
        double sinDeg = 0.39782 * Math.sin(Math.toRadians(gl1));
        // cos(asin(s)) equals sqrt(1 - s*s), since asin returns an angle within -90..90 degrees.
        double cosDeg = Math.cos(Math.asin(sinDeg));
        double sinDeg2 = 0.39782 * Math.sin(Math.toRadians(gl2));
        double cosDeg2 = Math.cos(Math.asin(sinDeg2));
        double h1 = RandomUtil.cosHourAngle(90.83333, sign_lon * lat, sinDeg, cosDeg);

        // вне [-1, 1] солнце не восходит или не заходит
        if (!(h1 > 1) && !(h1 < -1)) {
            // Reached only when h1 lies in -1..1; otherwise riseDate and setDate keep their
            // previous values, although azimuth and altitude are already updated.
            double h2 = RandomUtil.cosHourAngle(90.83333, sign_lon * lat, sinDeg2, cosDeg2);
            // Rising uses 360 minus the rise hour angle and setting uses the set hour angle, both
            // converted to hours.
            double r1 = (360-(180 * (Math.acos(h1)) / Math.PI))/ 15;
            double r2 = (180 * (Math.acos(h2)) / Math.PI)/ 15;

            double tm = r1+ ras-(0.06571 * d_zero) - 6.622;
            double T1  = RandomUtil.normalizeHours(tm, longForHour / 15);
            double s1 = r2+ rav-(0.06571 * d_total) - 6.622;
            double T2 = RandomUtil.normalizeHours(s1, longForHour / 15);

            // Flooring splits decimal hours: T1 = 2.75 gives 2 and floor(0.75 * 60) = 45; seconds
            // are dropped.
            double hours1 = Math.floor(T1);
            double minutes1 = Math.floor((T1 - hours1) * 60);
            Log.d("LOG_BUTTON_OBJ","riseTime = "+hours1+":"+((minutes1 < 10)?"0"+minutes1:minutes1));
            double hours2 = Math.floor(T2);
            double minutes2 = Math.floor((T2 - hours2) * 60);
            Log.d("LOG_BUTTON_OBJ","setTime = "+hours2+":"+((minutes2 < 10)?"0"+minutes2:minutes2));

            double inDaytime = hours1 * 60 + minutes1;
            double twentyFourHoursInMinutes = 24 * 60;
            double timeLeftUntilMidnight = twentyFourHoursInMinutes - inDaytime;

            double setInMinutes = hours2 * 60 + minutes2;
            double daytime;
            // Daylight in minutes. A set hour below the rise hour means the set falls after
            // midnight: rise 1200 and set 240 give 240 + 240 = 480. Otherwise this reduces to set
            // minus rise: 165 and 930 give 1275 - 510 = 765.
            if(hours2 < hours1) {
                daytime = timeLeftUntilMidnight + setInMinutes;
            } else {
                daytime = timeLeftUntilMidnight - (twentyFourHoursInMinutes - setInMinutes);
            }

            double daytimeHours = Math.floor(daytime / 60);
            double daytimeMinutes = daytime - 60 * daytimeHours;
            Log.d("LOG_BUTTON_OBJ","daytime = "+daytimeHours+":"+((daytimeMinutes < 10)?"0"+daytimeMinutes:daytimeMinutes));

            // 765 minutes halves to 382, split into 6 hours and 22 minutes.
            double halfDaytime = Math.floor(daytime / 2);
            double halfDaytimeInHours = Math.floor(halfDaytime / 60);

            int summerOffset = DateUtils.monthEndWeekdayOffset(cy, 2);
            int winterOffset = DateUtils.monthEndWeekdayOffset(cy, 9);

            double timezoneInMinutes = timezone * 60.0;
            double halfDaytimeInMinutes = halfDaytime - halfDaytimeInHours * 60;

            // восход и закат в местном времени, в минутах от полуночи
            double riseInMinutesLocal = inDaytime + timezoneInMinutes;
            // With timezone 3, a rise at 165 becomes 345, that is 5:45.
            double setInMinutesLocal = setInMinutes + timezoneInMinutes;

            // One day is added or removed when the shift crosses midnight: 1350 + 180 = 1530
            // becomes 90, that is 1:30.
            if(riseInMinutesLocal > 24 * 60) riseInMinutesLocal -= 24 * 60;
            if(riseInMinutesLocal < 0) riseInMinutesLocal += 24 * 60;
            double riseTimeLocal = Math.floor(riseInMinutesLocal / 60);
            double riseTimeLocalMinutes = riseInMinutesLocal % 60;
            Log.d("LOG_BUTTON_OBJ","riseTimeLocal = "+riseTimeLocal+":"+((riseTimeLocalMinutes < 10)?"0"+riseTimeLocalMinutes:riseTimeLocalMinutes));

            riseDate = DateUtils.timeOf((int) riseTimeLocal, (int) riseTimeLocalMinutes);

            // Local rise plus half the daylight with a minute carry: 5:45 plus 6:22 gives 11:67,
            // then 12:07; a result of 24 or more wraps back by a day.
            double trueNoon = riseTimeLocal + halfDaytimeInHours;
            double trueNoonMinutes = riseTimeLocalMinutes + halfDaytimeInMinutes;

            if(trueNoonMinutes >= 60 )  {
                trueNoonMinutes -= 60;
                trueNoon++;
            }
            if(trueNoon >= 24 )  {
                trueNoon -= 24;
            }

            Log.d("LOG_BUTTON_OBJ","trueNoon = "+ trueNoon +":"+((trueNoonMinutes < 10)?"0"+trueNoonMinutes:trueNoonMinutes));

            // Same shift and wrap as the rise: 930 + 180 = 1110 minutes, that is 18:30.
            if(setInMinutesLocal > 24 * 60) setInMinutesLocal -= 24 * 60;
            if(setInMinutesLocal < 0) setInMinutesLocal += 24 * 60;
            double setTimeLocal = Math.floor(setInMinutesLocal / 60);
            double setTimeLocalMinutes = setInMinutesLocal % 60;
            Log.d("LOG_BUTTON_OBJ","setTimeLocal = "+setTimeLocal+":"+((setTimeLocalMinutes < 10)?"0"+setTimeLocalMinutes:setTimeLocalMinutes));
            setDate = DateUtils.timeOf((int) setTimeLocal, (int) setTimeLocalMinutes);
        }
    }

}

package app.homeobj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.evvelix.EvveLix;
import app.user.User;
import app.util.DateUtils;
import app.util.RandomUtil;
import app.util.WeekSchedule;
import controller.ControllerConfig;
import controller.ControllerList;
import events.HomeFormEvent;
import events.HttpRequest;

/**
 * The rules the model's jobs rest on: objects taking replies and commands, push and logging
 * conditions, user rights, schedule windows, the sun calculation, dates and request results.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    private final List<HomeFormEvent> sent = new ArrayList<>();

    // A tech object on an HTTP controller whose commands are captured instead of sent.
    private EvveLix link(HomeObject obj) {
        ControllerList controllers = new ControllerList() {
            @Override
            public void dispatchCommand(HomeFormEvent event) {
                sent.add(event);
            }
        };
        ControllerConfig controller = controllers.addController("c", "http://127.0.0.1:8035/sec", "HTTP", 1);
        EvveLix tech = new EvveLix("HTTP", "port", controller, "1");
        for (String name : new String[]{"GET", "SET", "OPEN", "CLOSE", "STOP"})
            tech.commandTemplates.put(name, name + " {PT} {VALUE}");
        obj.techLinks.add(tech);
        return tech;
    }

    private static void reply(EvveLix tech, String text) {
        HttpRequest reply = new HttpRequest("test", tech.uid, tech.request.name, null, null);
        reply.response = text;
        tech.applyResponse(reply);
    }

    @Test
    public void everyKindOfObjectTakesAReplyAndSendsACommand() {
        String[] kinds = RuntimeEnvironment.getApplication().getResources().getStringArray(com.dravera.globussmarthouse.R.array.typehomeobj_keys);
        for (String kind : kinds) {
            HomeObject obj = HomeObject.create(kind);
            assertEquals(kind, obj.getTypeName());
            EvveLix tech = link(obj);
            obj.sendGet(obj.uid);
            if (tech.request == null) tech.sendCommand("test", "GET");
            reply(tech, "255");
            obj.refresh();
            assertTrue(kind, obj.getValue() != null || obj.getState() != null || obj instanceof app.button.HomeObj || obj instanceof ImageObject);
            sent.clear();
            obj.onCommand(obj.uid);
            if (obj instanceof SocketObj || obj instanceof LightObject || obj instanceof CurtainsObj || obj instanceof CraneObj)
                assertFalse(kind, sent.isEmpty());
        }
    }

    @Test
    public void pushAndLoggingConditions() {
        TemperatureObj obj = new TemperatureObj();
        obj.value = 30f;
        assertFalse(obj.isPushTriggered());
        obj.properties.put("PUSH_ON_INT", "1");
        obj.properties.put("PUSH_OPERATE_STR", ">");
        obj.properties.put("PUSH_VALUE_MAX_FLOAT", "25");
        assertTrue(obj.isPushTriggered());
        obj.properties.put("PUSH_OPERATE_STR", "<>");
        obj.properties.put("PUSH_VALUE_MIN_FLOAT", "20");
        obj.properties.put("PUSH_VALUE_MAX_FLOAT", "40");
        assertTrue(obj.isPushTriggered());
        obj.markActivated();
        assertFalse("repeats only after PUSH_REPEAT_MES_SEC_INT", obj.isPushTriggered());
        assertFalse(obj.isLoggingOn());
        obj.properties.put("LOGGING_ON_INT", "1");
        assertTrue(obj.isLoggingOn());
    }

    @Test
    public void userRightsAreOrdered() {
        User admin = new User("a", "ADMIN");
        User reader = new User("r", "READONLY");
        assertTrue(admin.isAdmin() && admin.isUserSetting() && admin.isUser());
        assertFalse(reader.isUser() || reader.isAdmin());
        assertTrue(reader.hasRightAtLeast("READONLY"));
        assertFalse(new User("x", "UNKNOWN").hasRightAtLeast("NO"));
    }

    @Test
    public void scheduleMatchesTodayInsideItsWindowOnItsDays() {
        Date now = DateUtils.now();
        WeekSchedule schedule = new WeekSchedule(0x7F);
        schedule.startTime = new Date(now.getTime() - 3600_000);
        schedule.endTime = new Date(now.getTime() + 3600_000);
        boolean crossesMidnight = DateUtils.compareTimeOfDay(schedule.startTime, now) > 0 || DateUtils.compareTimeOfDay(now, schedule.endTime) > 0;
        if (!crossesMidnight) assertTrue(schedule.matchesDay(now));
        assertFalse(schedule.matchesDay(new Date(now.getTime() - 24 * 3600_000L)));
        schedule.endTime = schedule.startTime;
        assertFalse(schedule.matchesDay(now));
        schedule.setDayEnabled(1, false);
        assertFalse(schedule.isDayEnabled(1));
        assertEquals("234567", schedule.daysOfWeek);
    }

    @Test
    public void sunriseFollowsTheAlmanacAlgorithm() {
        // 25 June 1990 at 40.9 N, 74.3 W: sunrise at 9:26 UT.
        double lngHour = -74.3 / 15;
        double t = 176 + (6 - lngHour) / 24;
        double longitude = RandomUtil.sunTrueLongitude(0.9856 * t - 3.289);
        assertEquals(93.56, longitude, 0.01);
        double sinDec = 0.39782 * Math.sin(Math.toRadians(longitude));
        double cosH = RandomUtil.cosHourAngle(90.83333, 40.9, sinDec, Math.cos(Math.asin(sinDec)));
        double hours = (360 - Math.toDegrees(Math.acos(cosH))) / 15;
        double ut = RandomUtil.normalizeHours(hours + RandomUtil.rightAscensionHours(longitude) - 0.06571 * t - 6.622, lngHour);
        assertEquals(9.44, ut, 0.01);
        assertEquals(330.0, RandomUtil.normalizeDegrees(-30), 1e-9);
        assertEquals(-1, RandomUtil.toDegreeParts(-74.5).sign);
        assertEquals(30, RandomUtil.toDegreeParts(-74.5).minutes);
    }

    @Test
    public void datesRoundTripAndRequestsKeepTheirResult() {
        Date now = new Date(DateUtils.now().getTime() / 1000 * 1000);
        assertEquals(now, DateUtils.parseDateTime(DateUtils.formatIsoDateTime(now)));
        assertNull(DateUtils.parseDateTime("null"));

        LightObject light = new LightObject();
        EvveLix tech = link(light);
        tech.resultConverter.jsonPath = "$.level";
        light.onCommand(light.uid);
        HomeFormEvent request = tech.request;
        assertEquals("SET 1 0", request.query);
        reply(tech, "{\"level\":\"255\"}");
        assertEquals("255", tech.getResponseText());
        assertNotNull(request.responseTime);
        light.refresh();
        assertTrue(light.getState());
    }
}

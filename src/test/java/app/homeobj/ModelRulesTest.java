/*
 * Robolectric tests of model rules. The link helper attaches a tech object to any home object,
 * with command templates and a controller list that collects dispatched commands into sent. The
 * reply helper then answers that tech object's last request. The remaining tests set fields or
 * properties directly and check push and logging flags, user rights, a weekly window, sun times,
 * date parsing and a JSON path applied to a reply.
 */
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

import app.button.VirtualScheduleButtonObj;
import app.button.VirtualSunButtonObj;
import app.evvelix.EvveLix;
import app.user.User;
import app.util.DateUtils;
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
    /**
     * sent is shared by every link call in a test; it is cleared where only the commands of one
     * step should count.
     */
    private final List<HomeFormEvent> sent = new ArrayList<>();

    // A tech object on an HTTP controller whose commands are captured instead of sent.
    private EvveLix link(HomeObject obj) {
        // The overridden dispatchCommand keeps every command out of the network layer.
        ControllerList controllers = new ControllerList() {
            @Override
            public void dispatchCommand(HomeFormEvent event) {
                sent.add(event);
            }
        };
        ControllerConfig controller = controllers.addController("c", "http://127.0.0.1:8035/sec", "HTTP", 1);
        EvveLix tech = new EvveLix("HTTP", "port", controller, "1");
        // Every command name gets the template "NAME {PT} {VALUE}"; the light test later expects
        // SET to give "SET 1 0".
        for (String name : new String[]{"GET", "SET", "OPEN", "CLOSE", "STOP"})
            tech.commandTemplates.put(name, name + " {PT} {VALUE}");
        obj.techLinks.add(tech);
        return tech;
    }

    private static void reply(EvveLix tech, String text) {
        // The reply is addressed by the tech object's uid and its last request's name;
        // tech.request must already be set, or reading its name throws.
        HttpRequest reply = new HttpRequest("test", tech.uid, tech.request.name, null, null);
        reply.response = text;
        tech.applyResponse(reply);
    }

    @Test
    public void everyKindOfObjectTakesAReplyAndSendsACommand() {
        // The kinds come from the app's typehomeobj_keys array, so a kind added there is covered
        // without changing the test.
        String[] kinds = RuntimeEnvironment.getApplication().getResources().getStringArray(com.dravera.globussmarthouse.R.array.typehomeobj_keys);
        for (String kind : kinds) {
            HomeObject obj = HomeObject.create(kind);
            // create must give an object whose type name is the kind it was made from.
            assertEquals(kind, obj.getTypeName());
            EvveLix tech = link(obj);
            obj.sendGet(obj.uid);
            // Some kinds send nothing on sendGet, so a GET is sent by hand, giving reply a request
            // to answer.
            if (tech.request == null) tech.sendCommand("test", "GET");
            reply(tech, "255");
            obj.refresh();
            // Every kind except button and image objects must take the reply "255" into its value
            // or its state.
            assertTrue(kind, obj.getValue() != null || obj.getState() != null || obj instanceof app.button.HomeObj || obj instanceof ImageObject);
            sent.clear();
            obj.onCommand(obj.uid);
            // Only sockets, lights, curtains and cranes are required to send a command on
            // onCommand.
            if (obj instanceof SocketObj || obj instanceof LightObject || obj instanceof CurtainsObj || obj instanceof CraneObj)
                assertFalse(kind, sent.isEmpty());
        }
    }

    @Test
    public void pushAndLoggingConditions() {
        TemperatureObj obj = new TemperatureObj();
        obj.value = 30f;
        // With PUSH_ON_INT unset, even 30 triggers no push.
        assertFalse(obj.isPushTriggered());
        obj.properties.put("PUSH_ON_INT", "1");
        obj.properties.put("PUSH_OPERATE_STR", ">");
        obj.properties.put("PUSH_VALUE_MAX_FLOAT", "25");
        // With push on and the operator >, the value 30 exceeds 25 and triggers.
        assertTrue(obj.isPushTriggered());
        obj.properties.put("PUSH_OPERATE_STR", "<>");
        obj.properties.put("PUSH_VALUE_MIN_FLOAT", "20");
        obj.properties.put("PUSH_VALUE_MAX_FLOAT", "40");
        // Operator <> with bounds 20 and 40 also triggers for 30.
        assertTrue(obj.isPushTriggered());
        obj.markActivated();
        // markActivated records the push, so an immediate second check is false.
        assertFalse("repeats only after PUSH_REPEAT_MES_SEC_INT", obj.isPushTriggered());
        // Logging is independent of push and stays off until LOGGING_ON_INT is 1.
        assertFalse(obj.isLoggingOn());
        obj.properties.put("LOGGING_ON_INT", "1");
        assertTrue(obj.isLoggingOn());
    }

    @Test
    public void userRightsAreOrdered() {
        User admin = new User("a", "ADMIN");
        User reader = new User("r", "READONLY");
        // Rights are ranked: ADMIN passes every check, while READONLY fails the user and admin
        // checks but meets READONLY.
        assertTrue(admin.isAdmin() && admin.isUserSetting() && admin.isUser());
        assertFalse(reader.isUser() || reader.isAdmin());
        assertTrue(reader.hasRightAtLeast("READONLY"));
        // An unknown right does not reach even NO.
        assertFalse(new User("x", "UNKNOWN").hasRightAtLeast("NO"));
    }

    @Test
    public void scheduleTileStartsOnceOnAScheduledDayInsideItsWindow() {
        VirtualScheduleButtonObj schedule = new VirtualScheduleButtonObj();
        schedule.active = true;
        schedule.timing = new WeekSchedule(0x7F);
        schedule.timing.startTime = DateUtils.timeOf(0, 0);
        schedule.timing.endTime = DateUtils.timeOf(23, 59);
        // With mask 0x7F and a window from 00:00 to 23:59, the tile is active now.
        assertTrue(schedule.isActiveNow());
        schedule.lastStart = DateUtils.now();
        // A start recorded just now blocks a second start.
        assertFalse(schedule.isActiveNow());
        schedule.lastStart = new Date(DateUtils.now().getTime() - 24 * 3600_000L);
        // A start one day earlier (24 × 3,600,000 ms) no longer blocks it.
        assertTrue(schedule.isActiveNow());
        schedule.timing.endTime = schedule.timing.startTime;
        // A window whose end equals its start does not contain the current time.
        assertFalse(schedule.isActiveNow());
        schedule.timing = new WeekSchedule(0);
        // Mask 0 turns the tile off whatever the window is.
        assertFalse(schedule.isActiveNow());
    }

    /**
     * Minutes since midnight in the JVM's default time zone; for example, 06:30 gives 390.
     */
    private static int minutesOfDay(Date date) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(java.util.Calendar.HOUR_OF_DAY) * 60 + calendar.get(java.util.Calendar.MINUTE);
    }

    @Test
    public void sunTileFindsSunriseAndSunsetForItsPlace() {
        // Moscow and New York, east and west of Greenwich: any day of the year the sun rises and
        // sets within these local hours.
        double[][] places = {{55.75, 37.62, 3, 3 * 60, 9 * 60 + 15, 15 * 60 + 45, 22 * 60 + 45},
                {40.71, -74.01, -5, 4 * 60, 8 * 60 + 30, 16 * 60 + 15, 21 * 60 + 45}};
        // Each row holds latitude, longitude, UTC offset in hours, then the earliest and latest
        // sunrise and sunset in minutes; for example, 9 * 60 + 15 = 555 means 09:15.
        for (double[] place : places) {
            VirtualSunButtonObj sun = new VirtualSunButtonObj();
            sun.latitude = place[0];
            sun.longitude = place[1];
            // The offset is a whole number of hours, cast from the double row.
            sun.timezone = (int) place[2];
            sun.calculateSunTimes();
            int rise = minutesOfDay(sun.riseDate), set = minutesOfDay(sun.setDate);
            // The message shows the minute that was found and the latitude, so a failure names the
            // place.
            assertTrue(rise + " at " + place[0], rise >= place[3] && rise <= place[4]);
            assertTrue(set + " at " + place[0], set >= place[5] && set <= place[6]);
        }
    }

    @Test
    public void datesRoundTripAndRequestsKeepTheirResult() {
        // Milliseconds are dropped so that the parsed-back date can equal the original.
        Date now = new Date(DateUtils.now().getTime() / 1000 * 1000);
        assertEquals(now, DateUtils.parseDateTime(DateUtils.formatIsoDateTime(now)));
        // The text "null" parses to null rather than throwing.
        assertNull(DateUtils.parseDateTime("null"));

        LightObject light = new LightObject();
        EvveLix tech = link(light);
        // The path $.level makes the converter take the level field from a JSON reply.
        tech.resultConverter.jsonPath = "$.level";
        light.onCommand(light.uid);
        HomeFormEvent request = tech.request;
        // onCommand on a light fills the SET template, giving the query "SET 1 0".
        assertEquals("SET 1 0", request.query);
        reply(tech, "{\"level\":\"255\"}");
        // The JSON reply yields 255 as the response text, and the request keeps a response time.
        assertEquals("255", tech.getResponseText());
        assertNotNull(request.responseTime);
        light.refresh();
        // refresh reads 255 into the light, which then counts as on.
        assertTrue(light.getState());
    }
}

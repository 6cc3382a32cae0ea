/*
 * Runs the app's background service as the activity starts it and checks its work with controllers
 * over HTTP and MQTT. Before each test the host starts with port 2 off, and the test waits for the
 * "Start Http task" log line. Helpers edit object properties through the admin's home objects
 * screen and restart the service so it reads the homes again. Another helper loads the MQTT
 * template and waits for its connection line. Results are read from the controller's ports, the
 * activity's logger, the notification manager and the app's SQLite tables.
 */
package com.dravera.globussmarthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.button.VirtualMacrosButtonObj;
import app.buttons.ButtonObj;
import app.callbacks.HomeObjCallback;
import app.evvelix.EvveLix;
import app.homeobj.HomeObject;
import app.smarthome.DatabaseHelper;
import home.Home;

/**
 * The background service as MainActivity binds it, against mosquitto and the stand-in controller.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private AppHost host;

    @Before
    public void start() throws Exception {
        AppHost.controller("cmd=2:0");
        host = new AppHost();
        // This log line shows the service is running.
        AppHost.waitWhile(() -> !host.activity.logger.toString().contains("Start Http task"));
        // Pushes, logs and schedules run on the service's timer, whose first run can come before
        // the service has listed them; a short period lets each test see a later run.
        app.callbacks.AppSelection.getInstance().settings.pushSendInterval = "1";
    }

    private Home home() {
        return (Home) host.activity.homeList.get(0);
    }

    private HomeObject object(Home home, String name) {
        // Returns the first object with that name, or null; callers use the result directly, so an
        // unknown name ends in a NullPointerException.
        for (int i = 0; i < home.homeObjs.size(); i++)
            if (name.equals(((HomeObject) home.homeObjs.get(i)).name)) return (HomeObject) home.homeObjs.get(i);
        return null;
    }

    // Saves the homes and restarts the service from the service screen's Start command.
    private void restartService() throws InterruptedException {
        // Clearing the lines first makes the wait below see the new start line, not the first
        // start's.
        host.activity.logger.lines.clear();
        host.activity.requestStatus("COMMAND_START");
        AppHost.waitWhile(() -> !host.activity.logger.toString().contains("Start Http task"));
    }

    // As the admin on the home objects screen: selects the object and types its property values.
    private void editProperties(String object, String... keysAndValues) throws InterruptedException {
        host.activity.navigationView.getMenu().performIdentifierAction(R.id.nav_homeobj, 0);
        AppHost.waitWhile(() -> !(host.screen() instanceof HomeObjFragment));
        // Clicks the row whose object has the given name; with no match nothing is selected.
        for (HomeObjCallback row : host.views(HomeObjCallback.class))
            if (object.equals(row.homeObj.name)) row.backgroundButton.performClick();
        LinearLayout properties = ((HomeObjFragment) host.screen()).propertiesContainer;
        // Each property row holds its label at child 0 and its field at child 1. keysAndValues
        // alternates key and value, so ("LOGGING_ON_INT", "1") sets that row's field to "1".
        for (int i = 0; i < properties.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) properties.getChildAt(i);
            for (int k = 0; k < keysAndValues.length; k += 2)
                if (keysAndValues[k].equals(((TextView) row.getChildAt(0)).getText().toString()))
                    ((EditText) row.getChildAt(1)).setText(keysAndValues[k + 1]);
        }
    }

    // Adds the MQTT template home, lets the service connect it, and opens its home screen.
    private Home useMqttHome() throws InterruptedException {
        // The MQTT template becomes a second home, index 1; restartService makes the service pick
        // it up.
        host.activity.loadTemplate(R.raw.list_home_megad_mqtt);
        restartService();
        AppHost.waitWhile(() -> !host.activity.logger.toString().contains("MQTT server is successful"));
        ((ListHomeFragment) host.screen()).refreshCenter();
        host.openHomeScreen(1, "Админ");
        return host.activity.currentHouse;
    }

    @Test
    public void commandOverHttpReachesTheControllerAndTheReplyUpdatesTheObject() throws Exception {
        // The object is taken from the service's homes, not the activity's.
        HomeObject socket = object((Home) host.service.homes.get(0), "Розетка");
        socket.value = 255f;
        // The wait ends when the tech link's request has a response.
        socket.onCommand("test");
        EvveLix tech = socket.techLinks.get(0);
        AppHost.waitWhile(() -> tech.request.response == null);
        assertEquals("255.0", AppHost.port("2"));
        // The object's next poll reads the port back: it is on.
        socket.value = null;
        socket.sendGet(socket.uid);
        AppHost.waitWhile(() -> tech.request.response == null);
        socket.refresh();
        assertTrue(socket.getState());
    }

    @Test
    public void mqttValueReachesTheActivity() throws Exception {
        Home home = useMqttHome();
        // The temperature port is set after the connection; the value must arrive over MQTT as the
        // tech link's response text.
        AppHost.controller("cmd=3:42");
        EvveLix tech = object(home, "Температура").techLinks.get(0);
        AppHost.waitWhile(() -> !"42".equals(tech.getResponseText()));
        assertEquals("42", tech.getResponseText());
    }

    @Test
    public void pushConditionRaisesANotification() throws Exception {
        AppHost.controller("cmd=3:25");
        host.openHomeScreen("Админ");
        // A plain "above 20" rule: no upper value and no repeat interval.
        editProperties("Температура", "PUSH_ON_INT", "1", "PUSH_OPERATE_STR", ">", "PUSH_VALUE_MIN_FLOAT", "20",
                "PUSH_VALUE_MAX_FLOAT", "", "PUSH_REPEAT_MES_SEC_INT", "");
        restartService();
        NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push is posted as notification 2, polled until it appears.
        AppHost.waitWhile(() -> shadowOf(manager).getNotification(2) == null);
        assertTrue(shadowOf(manager).getNotification(2) != null);
    }

    @Test
    public void macroRunsItsActionsAndRecordsItsStart() throws Exception {
        Home home = home();
        // The macro's one action switches the socket with ON set to "255".
        VirtualMacrosButtonObj macro = (VirtualMacrosButtonObj) home.buttonObjs.createObj("VirtualMacrosButtonObj", false);
        macro.onInit(host.activity);
        ButtonObj action = home.buttonObjs.createObj("ButtonObj", false);
        action.homeObj = object(home, "Розетка");
        action.properties.put("ON", "255");
        macro.listButtons.add(action);
        home.buttonObjs.add(macro);
        // After the restart the service runs the macro; the port and the stored
        // dateTimeLastActivationStart parameter show it ran.
        restartService();
        AppHost.waitWhile(() -> !"255.0".equals(AppHost.port("2")));
        assertEquals("255.0", AppHost.port("2"));
        DatabaseHelper db = new DatabaseHelper(host.activity);
        assertFalse(db.findParameter(db.getReadableDatabase(), macro.uid, "dateTimeLastActivationStart").isEmpty());
    }

    @Test
    public void loggedObjectGetsALogRow() throws Exception {
        // The value that the service reads when it connects, whatever an earlier test left.
        AppHost.controller("cmd=3:19.5");
        useMqttHome();
        editProperties("Температура", "LOGGING_ON_INT", "1");
        // The log table is made here, before the service's timer thread opens the database too.
        DatabaseHelper db = new DatabaseHelper(host.activity);
        // No rows before the restart, so a row after it comes from the service.
        assertEquals(0, rows(db));
        restartService();
        AppHost.waitWhile(() -> rows(db) == 0);
        try (Cursor c = db.getReadableDatabase().rawQuery("select value from log", null)) {
            assertTrue(c.moveToFirst());
            // The stored value is the text "19.5" that the controller was given.
            assertEquals("19.5", c.getString(0));
        }
    }

    @Test
    public void failedConnectionIsReportedAsAnError() throws Exception {
        // The MQTT home's controller gets a path that the test expects to fail, and the service
        // must log "Error mqtt".
        host.activity.loadTemplate(R.raw.list_home_megad_mqtt);
        ((controller.ControllerConfig) ((Home) host.activity.homeList.get(1)).controllers.get(0)).path = "tcp://127.0.0.1:9";
        restartService();
        AppHost.waitWhile(() -> !host.activity.logger.toString().contains("Error mqtt"));
        assertTrue(host.activity.logger.toString().contains("Error mqtt"));
    }

    private static int rows(DatabaseHelper db) {
        // count(*) always yields one row, so moveToFirst holds.
        try (Cursor c = db.getReadableDatabase().rawQuery("select count(*) from log", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

}

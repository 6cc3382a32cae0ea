/*
 * Runs the smart-home background work as an Android service: it loads homes from listHome.xml,
 * connects every MQTT controller of non-demo homes, polls HTTP values on a timer, raises push
 * notifications when values cross configured thresholds, runs schedule macros and writes periodic
 * value logs to SQLite. MQTT messages arrive through the anonymous MqttClient and
 * handleMqttMessage, while outgoing publishes pass through messageQueue to a worker thread. The
 * timer thread, MQTT callbacks and main-thread tasks share homes, pushHomes and scheduleList, so
 * each walk over them holds lock. onCreate must run before onStartCommand, which stores
 * replyIntent; every status, log and error then reaches the client through sendReply on that
 * PendingIntent.
 */
package com.dravera.globussmarthouse.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import app.button.ExpressionEvaluator;

import app.buttons.ButtonObj;
import app.buttons.ButtonObjList;

import com.dravera.globussmarthouse.MainActivity;
import com.dravera.globussmarthouse.R;

import controller.ControllerConfig;
import controller.MqttTopic;

import app.files.NetworkChecker;
import app.files.XmlFileUtils;

import ui.ViewUtils;

import home.Home;
import home.HomeList;

import app.homeobj.HomeObject;
import app.homeobj.HomeObjectList;

import androidx.core.app.NotificationCompat;

import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import servicetasks.HomeStore;
import servicetasks.ReloadTask;
import servicetasks.ServiceParams;

import app.smarthome.DatabaseHelper;

import app.evvelix.EvveLix;

import events.HttpRequest;
import transport.MqttCallbacks;
import transport.MqttClient;
import events.MqttMessage;
import events.HomeFormEvent;
import transport.SubscribeListener;

import app.util.DateUtils;
import app.util.NumberUtils;
import app.util.StringUtils;

import app.button.VirtualEndButtonObj;
import app.button.VirtualIfButtonObj;
import app.button.VirtualMacrosButtonObj;
import app.button.VirtualThenButtonObj;
import app.button.VirtualTimerButtonObj;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Reply status codes sent through replyIntent: 1 carries a matched MQTT topic update, 2 a log line
 * or successful result, 3 a named status with up to two values, and 4 a result whose error is not
 * blank.
 */
public class GlobusSmartHomeService extends Service {
    public Timer timer;
    public TimerTask timerTask;
    /**
     * Seconds between timer ticks, copied from ServiceParams by startTimer; a value of 0 or less
     * schedules no timer task.
     */
    public long intervalSec = 10;
    public boolean vibrate = true;
    /**
     * Incremented once at the end of each tick that found a network; a tick without network
     * returns before it.
     */
    public long taskRuns = 0;
    /**
     * Counts HTTP readings that returned a body, numeric or not; errorCount counts each failed
     * sendHttp call.
     */
    public long valueReads = 0;
    public long errorCount = 0;
    public Date startTime;
    public HomeList homes;
    /**
     * Guards homes, pushHomes and scheduleList across the timer thread, MQTT callbacks and
     * main-thread code. Being reentrant, a thread that already holds it can call another method
     * here that locks it without blocking itself.
     */
    public ReentrantLock lock = new ReentrantLock();
    public DatabaseHelper dbHelper;

    public MqttClient mqttClient;
    /**
     * Bounded at 10 and fair, so enqueueMessage blocks callers in arrival order once 10 messages
     * wait; a message whose topic is "done" stops MessageWorker.
     */
    public BlockingQueue<MqttMessage> messageQueue;
    /**
     * Number of MQTT controllers whose connect is still outstanding: reset and counted in
     * onStartCommand, lowered by onConnected, and reported as SERVICE_STATUS_LOAD_OK once it
     * reaches 0.
     */
    public int pendingConnections = 0;
    /**
     * Taken from the start intent's "result_param1" extra; while it is null, sendReply only writes
     * a debug log line.
     */
    public PendingIntent replyIntent;
    /**
     * Objects with push turned on that are linked to a controller, added by collectPushHomes and
     * emptied by loadData; the timer task polls them.
     */
    public HomeObjectList pushHomes;
    /**
     * Buttons run on each runSchedules pass: macros are evaluated, other buttons are value-logged
     * when their object has logging on.
     */
    public ButtonObjList scheduleList;
    /**
     * Cleared while pauseSchedules stops buttons so that runSchedules, which returns at once when
     * it is false, does not restart them mid-way.
     */
    public boolean schedulesEnabled = true;

    /**
     * Publishes queued messages on its own thread so callers of enqueueMessage never wait on the
     * network; take() blocks while the queue is empty, and the loop ends on the "done" sentinel or
     * on interruption.
     */
    public class MessageWorker implements Runnable {

        @Override
        public void run() {
            if (messageQueue == null)
                return;
            try {
                // while there is work to do
                while (true) {
                    //   take the data out of the shared object
                    MqttMessage message = messageQueue.take();
                    // Sentinel offered by onDestroy; it is not published.
                    if ("done".equals(message.topic)) {
                        break;
                    }
                    mqttClient.publish(message);
                }
            } catch (InterruptedException e) {
                // if interrupted while waiting
                System.err.println(e.getMessage());
            }
        }
    }

    public GlobusSmartHomeService() {
    }


    /**
     * Builds all shared state before onStartCommand uses it, including the MQTT client whose
     * overrides feed connection results and messages back into this service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Service", "GlobusSmartHomeService onCreate");
        timer = new Timer();
        startTime = DateUtils.now();
        homes = new HomeStore(this);
        mqttClient = new MqttClient() {
            @Override
            public void onConnected(String file) {
                logMessage("Connection to the MQTT server is successful, controller: " + file);
                // Each connected controller lowers the outstanding count; with two MQTT
                // controllers the count goes 2, 1, 0 and only the second connection sends status 3
                // SERVICE_STATUS_LOAD_OK.
                pendingConnections--;
                sendStatus("SERVICE_CONNECT_MQTT_OK", file, "");
                if (pendingConnections == 0) {
                    sendReply(3, new Intent().putExtra("result_param1", "SERVICE_STATUS_LOAD_OK"));
                }
            }

            @Override
            public void onMessage(String topic, String payload) {
                handleMqttMessage(topic, payload);
            }

            @Override
            public void onError(String controllerKey, ServiceResult result) {
                sendResult(result);
                sendStatus("SERVICE_CONNECT_MQTT_ERROR", controllerKey, result.error);
            }
        };
        pushHomes = new HomeObjectList();
        scheduleList = new ButtonObjList();
        dbHelper = new DatabaseHelper(this);
        messageQueue = new ArrayBlockingQueue<>(10, true);
        // The worker lives until the "done" sentinel arrives from onDestroy.
        Thread thread = new Thread(new MessageWorker());
        thread.start();
    }

    /**
     * Tears down in order: the MQTT connection first, then the publish worker, then the lists,
     * timer task and database; notification 2 is the push notification showNotification posts.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mqttClient != null) {
            mqttClient.disconnect();
        }
        // Ends the publish worker.
        messageQueue.offer(new MqttMessage("done"));
        if (pushHomes != null) {
            pushHomes.clear();
        }
        if (scheduleList != null) {
            scheduleList.clear();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (dbHelper != null)
            dbHelper.close();
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(2);
        Log.d("Service", "GlobusSmartHomeService onDestroy");
        this.stopSelf();
    }

    /**
     * One timer tick: with network it stops automated buttons, waits, reruns schedules, then polls
     * the HTTP techs of every push object, compares each reading with the object's threshold and
     * gathers all matches into a single notification.
     */
    public class ScheduleTimerTask extends TimerTask {

        /**
         * The name argument is not stored.
         */
        public ScheduleTimerTask(String name) {
        }

        @Override
        public void run() {
            Log.d("Service", "*********************** Time int: " + intervalSec + " vibr: " + vibrate + " ***************************");
            logMessage("Service timer (interval " + intervalSec + " sec)...");
            // Without a network the tick ends here, so neither polling nor taskRuns++ happens.
            if (NetworkChecker.isConnected(getBaseContext(), false)) {
                // With auto true only buttons whose object has push or logging on are stopped.
                pauseSchedules(true);
                ViewUtils.pause(4);
                runSchedules();
            } else {
                logMessage(StringUtils.getStringOrEmpty(getBaseContext(), R.string.no_internet_connection_mes));
                return;
            }

            // Held only while walking pushHomes; the notification is shown after unlocking.
            lock.lock();
            // mes collects one phrase per match and h the home title of the latest match.
            String h = "";
            String mes = "";
            try {
                for (ListIterator<HomeObject> iObj = pushHomes.listIterator(); iObj.hasNext(); ) {
                    HomeObject obj = iObj.next();
                    // Demo objects are never polled.
                    if (obj.isDemo()) {
                        continue;
                    }
                    for (ListIterator<EvveLix> iTech = obj.techLinks.listIterator(); iTech.hasNext(); ) {
                        EvveLix tech = iTech.next();
                        // A tech is polled when its controller is an HTTP one whose notifyLevel is
                        // non-zero.
                        if (tech.controller != null && "HTTP".equals(tech.controller.protocol) && tech.controller.notifyLevel.intValue() != 0) {
                            // A tech whose command cannot be built (null URL) is skipped.
                            String url = tech.buildCommand("GET", true);
                            if (url != null) {
                                String resp = sendHttp(url);
                                // The converter pulls the value out of the raw body; without one
                                // the whole body is parsed as the number.
                                if (resp != null && tech.resultConverter != null) {
                                    resp = tech.resultConverter.extractValue(resp);
                                }
                                if (resp != null) {
                                    // Counted before parsing, so a non-numeric body still counts
                                    // as a read.
                                    valueReads++;
                                    Float val = NumberUtils.parseFloatOrNull(resp);
                                    if (val != null) {
                                        String op = obj.properties.get("PUSH_OPERATE_STR");
                                        Float minValue = NumberUtils.parseFloatOrNull(obj.properties.get("PUSH_VALUE_MIN_FLOAT"));
                                        Float maxValue = NumberUtils.parseFloatOrNull(obj.properties.get("PUSH_VALUE_MAX_FLOAT"));
                                        Integer rep = NumberUtils.parseIntOrNull(obj.properties.get("PUSH_REPEAT_MES_SEC_INT"));
                                        String lastAction = obj.properties.get("DATE_TIME_LAST_ACTIVATION");
                                        // A threshold that is not set is NaN, which no value is
                                        // above, below or equal to.
                                        float min = minValue != null ? minValue : Float.NaN;
                                        float max = maxValue != null ? maxValue : Float.NaN;
                                        boolean match = false;
                                        // Every operator compares against min except "<>", which
                                        // needs val strictly between min and max. An operator not
                                        // listed, or none, leaves match false. "=" and "!=" use exact
                                        // float equality, so 20.0 matches "= 20" but 19.999 does not.
                                        switch (String.valueOf(op)) {
                                            case ">":
                                                if (val > min)
                                                    match = true;
                                                break;
                                            case "<":
                                                if (val < min)
                                                    match = true;
                                                break;
                                            case ">=":
                                                if (val >= min)
                                                    match = true;
                                                break;
                                            case "<=":
                                                if (val <= min)
                                                    match = true;
                                                break;
                                            case "<>":
                                                if (val < max && val > min)
                                                    match = true;
                                                break;
                                            case "=":
                                                if (val.floatValue() == min)
                                                    match = true;
                                                break;
                                            case "!=":
                                                if (val.floatValue() != min)
                                                    match = true;
                                                break;
                                        }
                                        // A match only notifies once the repeat interval rep (none
                                        // is 0) has passed since DATE_TIME_LAST_ACTIVATION.
                                        // markActivated below starts that interval again.
                                        if (match && DateUtils.isExpired(lastAction, rep != null ? rep.intValue() : 0)) {
                                            // Title falls back to the object's own name when no
                                            // home name was stored by collectPushHomes.
                                            String home = obj.properties.get("PUSH_HOME_NAME");
                                            if (StringUtils.isBlank(home)) {
                                                home = obj.name;
                                            }
                                            // A missing or non-numeric stored count restarts at 0,
                                            // so the first notification shows 1; a stored "4"
                                            // becomes 5 and is written back.
                                            String cnt = obj.properties.get("PUSH_COUNT_NOTIF");
                                            long uCnt = 0;
                                            if (StringUtils.isNotBlank(cnt)) {
                                                try {
                                                    uCnt = Long.valueOf(cnt);
                                                } catch (NumberFormatException ex) {
                                                    uCnt = 0;
                                                }
                                            }
                                            uCnt++;
                                            obj.properties.put("PUSH_COUNT_NOTIF", uCnt + "");
                                            // Several matches in one tick join with ", " into one
                                            // text.
                                            if (mes.length() > 0) {
                                                mes += ", ";
                                            }
                                            mes += String.format("'%s' %s %d %s",
                                                    obj.name,
                                                    getBaseContext().getString(R.string.push_activation),
                                                    uCnt,
                                                    getBaseContext().getString(R.string.push_activation_once)
                                            );
                                            // With matches from different homes, the notification
                                            // title is the home of the last match.
                                            h = home;
                                            obj.markActivated();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                lock.unlock();
            }
            // Nothing matched means no notification this tick.
            if (mes.length() > 0) {
                showNotification(h, mes, vibrate);
            }
            taskRuns++;
        }
    }

    /**
     * Stops buttons across all non-demo homes. For each active macro its child buttons are stopped
     * unless their object is blocked; then the button itself is stopped when its object has push
     * or logging on, or always when auto is false. schedulesEnabled is restored in finally even if
     * a stop throws.
     */
    public void pauseSchedules(boolean auto) {
        lock.lock();
        schedulesEnabled = false;
        try {
            for (ListIterator<Home> iHome = homes.listIterator(); iHome.hasNext(); ) {
                Home h = iHome.next();
                if (h.isDemo())
                    continue;
                for (int o = 0; o < h.buttonObjs.size(); o++) {
                    ButtonObj obj = (ButtonObj) h.buttonObjs.get(o);
                    if (obj instanceof VirtualMacrosButtonObj && ((VirtualMacrosButtonObj) obj).active) {
                        ArrayList buttonObjList = ((VirtualMacrosButtonObj) obj).listButtons;
                        for (int i = 0; i < buttonObjList.size(); i++) {
                            ButtonObj but = (ButtonObj) buttonObjList.get(i);
                            if (but.getHomeObject() != null && !but.getHomeObject().isBlocked()) {
                                but.stop();
                            }
                        }
                    }
                    // Buttons without a home object are left running.
                    if (obj.getHomeObject() == null)
                        continue;
                    if (obj.getHomeObject().isPushOn() || !auto || obj.getHomeObject().isLoggingOn()) {
                        obj.stop();
                    }
                }

            }
        } finally {
            schedulesEnabled = true;
            lock.unlock();
        }
    }

    /**
     * Matches an incoming MQTT topic against each topic of the tech's controller after replacing
     * every "#" with protocolType; for "home/#/state" and protocolType "lamp1" only
     * "home/lamp1/state" matches. A match applies the payload, refreshes the object, sends status
     * 1 and, when the controller's notifyLevel is non-zero and the object reports a push trigger,
     * counts and shows a notification.
     */
    public final void handleTopic(HomeObject obj, EvveLix tech, String topic, String mes) {
        if (tech == null || tech.controller == null)
            return;
        long uCnt;

        // Non-MQTT controllers and controllers without settings are ignored.
        if (!("MQTT".equals(tech.controller.protocol)) || tech.controller.settings == null)
            return;
        // A tech with blank protocolType never matches any topic.
        if (StringUtils.isNotBlank(tech.protocolType)) {
            for (MqttTopic mqtTopic : tech.controller.topics) {
                String t = mqtTopic.topic.replace("#", tech.protocolType);
                if (t.equals(topic)) {
                    MqttMessage m = new MqttMessage(t, mes);
                    tech.applyResponse(m);
                    obj.refresh();
                    // Example status 1 payload: "uid42 home/lamp1/state ON".
                    String resp = tech.uid + " " + topic + " " + mes;
                    // Status 1 carries the tech's uid, followed by the topic and payload.
                    sendReply(1, new Intent().putExtra("result_param1", resp));
                    boolean match = tech.controller != null && tech.controller.notifyLevel.intValue() != 0 && obj.isPushTriggered();
                    if (match) {
                        String cnt = obj.properties.get("PUSH_COUNT_NOTIF");
                        uCnt = 0;
                        if (StringUtils.isNotBlank(cnt)) {
                            try {
                                uCnt = Long.valueOf(cnt);
                            } catch (NumberFormatException ex) {
                                uCnt = 0;
                            }
                        }
                        uCnt++;
                        obj.properties.put("PUSH_COUNT_NOTIF", uCnt + "");
                        // This path always vibrates and titles the notification with the object's
                        // name, unlike the timer path, which uses the vibrate field and the home
                        // name.
                        showNotification(obj.name, "сработал " + uCnt + " раз", true);
                        obj.markActivated();
                        Log.d("Service", "PUSH !!!!!");
                    }
                }
            }
        }
    }

    /**
     * A null topic or payload is dropped entirely, schedules included. Otherwise every tech of
     * every object in non-demo homes is offered the message under the lock, and schedules run
     * afterwards so they see the new values.
     */
    public void handleMqttMessage(String topic, String mes) {
        if (topic != null && mes != null) {
            lock.lock();
            try {
                for (ListIterator<Home> iHome = homes.listIterator(); iHome.hasNext(); ) {
                    Home h = iHome.next();
                    if (h.isDemo())
                        continue;
                    for (ListIterator<HomeObject> iObj = h.homeObjs.listIterator(); iObj.hasNext(); ) {
                        HomeObject obj = iObj.next();
                        for (ListIterator<EvveLix> iTech = obj.techLinks.listIterator(); iTech.hasNext(); ) {
                            handleTopic(obj, iTech.next(), topic, mes);
                        }
                    }
                }
            } finally {
                lock.unlock();
            }
            runSchedules();
        }
    }

    /**
     * Starts foreground with notification id 1, separate from push id 2, then reloads homes,
     * reconnects every MQTT controller and, when the intent carries ServiceParams under "param",
     * restarts the timer. The intent is read without a null check, so it must carry its extras.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Service", "GlobusSmartHomeService onStartCommand in " + ViewUtils.threadName());
        Notification notification;
        // From Android O a notification needs a channel; "service" is also the channel
        // showNotification posts to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("service", "Globus Smart House", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Notification.Builder notificationBuilder = new Notification.Builder(this, "service");
            notificationBuilder.setContentTitle(this.getString(R.string.service_is_runing))
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setAutoCancel(true);
            notification = notificationBuilder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "service");
            builder.setContentTitle(this.getString(R.string.service_is_runing));
            builder.setSmallIcon(R.drawable.ic_stat_name);
            builder.setPriority(0);
            builder.setAutoCancel(true);
            notification = builder.build();
        }
        startForeground(1, notification);
        // Replaces any earlier reply target, so later replies go to the most recent starter.
        replyIntent = (PendingIntent) intent.getParcelableExtra("result_param1");

        // false: homes are reloaded without stopping any button.
        loadData(false);

        mqttClient.disconnect();
        this.lock.lock();
        if (mqttClient != null) {
            mqttClient.disconnect();
        }
        // Reset before counting so leftovers from an earlier start do not delay
        // SERVICE_STATUS_LOAD_OK.
        pendingConnections = 0;
        try {
            for (ListIterator<Home> iHome = homes.listIterator(); iHome.hasNext(); ) {
                Home h = iHome.next();
                if (h.isDemo()) {
                    logMessage("Skipped demo house '" + h.name + "'");
                    continue;
                }
                for (ListIterator<ControllerConfig> iController = h.controllers.listIterator(); iController.hasNext(); ) {
                    ControllerConfig controllerConfig = iController.next();
                    // Only MQTT controllers connect; the others are ready at once.
                    if (!"MQTT".equals(controllerConfig.protocol))
                        continue;
                    // Counted before connecting so an early onConnected cannot drop the count
                    // below the number still outstanding.
                    pendingConnections++;
                    this.connectMqtt(controllerConfig);
                    String message = this.getString(R.string.status_connecting);

                    sendStatus("SERVICE_CONNECT_MQTT_CONNECTING", controllerConfig.uid, message);
                }
            }
        } finally {
            this.lock.unlock();
        }
        // With no MQTT controller at all nothing will call onConnected, so the load-ok status is
        // sent here.
        if (pendingConnections == 0) {
            sendReply(3, new Intent().putExtra("result_param1", "SERVICE_STATUS_LOAD_OK"));
        }
        // Without "param" any earlier timer task keeps running with its old interval.
        ServiceParams ap = (ServiceParams) intent.getSerializableExtra("param");
        if (ap != null) {
            startTimer(ap);
        }

        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Sends status and intent through replyIntent; a cancelled PendingIntent only prints the stack
     * trace, so the reply is lost.
     */
    public final void sendReply(int status, Intent intent) {
        PendingIntent pi = replyIntent;
        try {
            if (pi != null) {
                pi.send(GlobusSmartHomeService.this, status, intent);
            } else {
                Log.d("Service", "pi == null !!!");
            }
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs one HTTP GET off the main thread: doInBackground fills a copy of the request with the
     * response or error, and onPostExecute, on the main thread, hands it to every tech in every
     * home whose pending request has the same name.
     */
    public class HttpTask extends AsyncTask {
        public Exception lastException = null;

        @Override
        public Object doInBackground(Object[] objects) {
            HttpRequest[] requests = (HttpRequest[]) objects;
            // The response goes into this copy, which is what onPostExecute matches by name.
            HomeFormEvent request = new HttpRequest(requests[0]);
            HttpURLConnection connection = null;
            InputStream input = null;
            try {
                logMessage("Send http service: " + requests[0].name + ": " + requests[0].url);
                try {
                    // A failure to connect is recorded and leaves connection null, which falls to
                    // the error branch below.
                    connection = openConnection(requests[0].url);
                } catch (Exception e) {
                    e.printStackTrace();
                    lastException = e;
                    connection = null;
                }
                // Only HTTP 200 bodies are read; lines are concatenated without separators, so
                // "a\nb" becomes "ab".
                if (connection != null && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    input = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    String line;
                    StringBuilder result = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    request.response = result.toString();
                    request.responseTime = DateUtils.now();
                    logMessage("http result service: " + request.name + ": " + request.response);
                } else {
                    // Reached on a null connection or any non-200 code, replacing an earlier
                    // connect exception.
                    lastException = new Exception(String.format("error: %s", requests[0].url));
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                lastException = e;
            } catch (IOException e) {
                e.printStackTrace();
                lastException = e;
            } catch (Exception e) {
                e.printStackTrace();
                lastException = e;
            } finally {
                if (input != null)
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // A failed request is still returned, carrying the error and time, so matching techs
            // learn of the failure.
            if (lastException != null) {
                request.error = lastException;
                request.responseTime = DateUtils.now();
            }
            return request;
        }

        /**
         * The context argument is not stored.
         */
        public HttpTask(Context context) {
        }

        @Override
        public void onPostExecute(Object response) {
            HomeFormEvent result = (HttpRequest) response;
            GlobusSmartHomeService.this.lock.lock();
            try {
                for (ListIterator<Home> iHome = homes.listIterator(); iHome.hasNext(); ) {
                    Home h = iHome.next();
                    for (int i = 0; i < h.techObjs.size(); i++) {
                        EvveLix tech = h.techObjs.get(i);
                        HomeFormEvent loc = tech.request;
                        // Names are compared null-safely, and demo homes are included here.
                        if (loc != null && loc instanceof HttpRequest && StringUtils.equalsNullSafe(loc.name, result.name)) {
                            tech.applyResponse(result);
                        }
                    }
                }
            } finally {
                GlobusSmartHomeService.this.lock.unlock();
            }

        }

        /**
         * Returns null for a blank URL instead of throwing; both timeouts are 5000 ms.
         */
        public HttpURLConnection openConnection(String urlString) throws IOException {
            if (StringUtils.isNotBlank(urlString)) {
                URL url = new URL(urlString);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setReadTimeout(5000);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setDoOutput(false);
                // Connect to the resource
                httpURLConnection.connect();
                return httpURLConnection;
            }
            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * Blocking GET used by the timer thread: returns the body with lines joined without
     * separators, or null on a blank URL, connect failure, non-200 code or read error, each
     * counted in errorCount.
     */
    public String sendHttp(String urlString) {
        InputStream is = null;
        HttpURLConnection httpURLConnection = null;
        Exception error;
        try {
            Log.d("Service", "Send: " + urlString);
            try {
                httpURLConnection = openConnection(urlString);
            } catch (Exception e) {
                e.printStackTrace();
                httpURLConnection = null;
            }
            // openConnection returns null for a blank URL, so a blank URL takes this branch.
            if (httpURLConnection == null || httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = new Exception(String.format("error: %s", urlString));
            } else {
                is = httpURLConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                Log.d("Service", "Result: " + builder.toString());
                // The finally block still closes the stream and disconnects before the value
                // returns.
                return builder.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            error = e;
        } catch (IOException e) {
            e.printStackTrace();
            error = e;
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("Service", "Error: " + error.getMessage());
        errorCount++;
        return null;
    }

    /**
     * Blank URL gives null; otherwise opens a connected GET with 5000 ms connect and read
     * timeouts, and the caller must disconnect it.
     */
    public HttpURLConnection openConnection(String urlString) throws IOException {
        if (StringUtils.isNotBlank(urlString)) {
            URL url = new URL(urlString);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoOutput(false);
            // Connect to the resource
            httpURLConnection.connect();
            return httpURLConnection;
        }
        return null;
    }

    public LocalBinder binder = new LocalBinder();

    /**
     * Hands in-process clients the running service instance itself, so they call its public
     * methods directly.
     */
    public class LocalBinder extends Binder {
        public GlobusSmartHomeService getService() {
            return GlobusSmartHomeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Service", "GlobusSmartHomeService onBind");
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d("Service", "GlobusSmartHomeService onRebind");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("Service", "GlobusSmartHomeService onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Clears homes and fills them from listHome.xml when that file exists; without it homes stay
     * empty and no result is sent. Push and schedule lists are emptied and rebuilt later by
     * ReloadTask. Exceptions are printed and swallowed so the lock is always released; with
     * isRefresh every button with a home object is then stopped.
     */
    public void loadData(boolean isRefresh) {
        lock.lock();
        try {
            homes.clear();

            if (XmlFileUtils.fileExists(this, false, "listHome.xml")) {
                XmlFileUtils.loadDataFromXml(this, "listHome.xml", homes);
                sendResult(new ServiceResult("Load Data - OK", ""));
            }
            pushHomes.clear();
            scheduleList.clear();
            // The handler posts to the main looper, so ReloadTask runs later, after this method has
            // returned and released the lock. Until it runs, pushHomes and scheduleList are empty.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ReloadTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        // Runs after unlocking; pauseSchedules takes the lock itself.
        if (isRefresh) {
            pauseSchedules(false);
        }
    }


    /**
     * Starts one asynchronous Paho connection for an MQTT controller that has a path and at least
     * one topic; subscription and the onConnected or onError callbacks follow later through
     * SubscribeListener. The result sent here only reports whether the connect call could be
     * issued, not whether it succeeded.
     */
    public final void connectMqtt(ControllerConfig c) {
        if (!("MQTT".equals(c.protocol)) || c.settings == null)
            return;
        logMessage("Start Mqtt client: " + c.path + "...");
        MqttMessage message = new MqttMessage(c.path, null, null, c.login, c.password, c.uid);
        MqttClient client = mqttClient;
        int size = c.topics.size();
        String[] topicStr = new String[size];
        for (int i = 0; i < c.topics.size(); i++) {
            topicStr[i] = c.topics.get(i).topic;
        }
        Log.d("Mqtt", "MQTT START in " + ViewUtils.threadName());
        String pathMes = "path: " + message.path + " topics: " + topicStr;
        ServiceResult result;
        if (!StringUtils.isBlank(message.path) && size != 0) {
            result = new ServiceResult();
            try {
                org.eclipse.paho.client.mqttv3.MqttAsyncClient asyncClient = new org.eclipse.paho.client.mqttv3.MqttAsyncClient(
                        message.path, String.valueOf(System.nanoTime()), new MemoryPersistence());
                org.eclipse.paho.client.mqttv3.MqttConnectOptions options = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();
                String login = message.login;
                // A null login connects without credentials; a blank one throws and is reported as
                // an error, and a login with a null password fails the same way.
                if (login != null) {
                    if (login.trim().equals("")) {
                        throw new IllegalArgumentException();
                    }
                    options.setUserName(login);
                    options.setPassword(message.password.toCharArray());
                }
                // Paho takes the keep-alive in seconds.
                options.setKeepAliveInterval(20);
                MqttCallbacks callbacks = new MqttCallbacks(client);
                asyncClient.setCallback(callbacks);
                // The shared mqttClient serves as the action context and, through MqttCallbacks,
                // receives messages from every controller.
                asyncClient.connect(options, client, new SubscribeListener(client, topicStr, asyncClient, message, result, pathMes));
            } catch (Exception e) {
                e.printStackTrace();
                result.error = "Error mqtt subscribe " + pathMes + ": " + e.getMessage();
            }
        } else {
            result = new ServiceResult("Error Subscribe mqtt " + pathMes);
        }
        // With no error text this goes out as status 2; a failed setup goes out as status 4.
        sendResult(result);
    }

    /**
     * Status 4 when result.error is not blank, else 2; the payload is result.toString().
     */
    public void sendResult(ServiceResult result) {
        int st = 2;
        Intent intent = new Intent().putExtra("result_param1", result.toString());
        if (StringUtils.isNotBlank(result.error)) {
            st = 4;
        }
        sendReply(st, intent);
    }

    /**
     * Log lines are results with an empty error, so they always go out as status 2.
     */
    public void logMessage(String mes) {
        sendResult(new ServiceResult(mes, ""));
    }

    /**
     * Status 3 with the status name in result_param1 and its two values in result_param2 and
     * result_param3.
     */
    public void sendStatus(String mes, String firstValue, String secondValue) {
        Intent intent = new Intent().putExtra("result_param1", mes);
        intent.putExtra("result_param2", firstValue);
        intent.putExtra("result_param3", secondValue);

        sendReply(3, intent);
    }

    /**
     * Copies interval and vibration from ap and replaces any running tick; the first tick fires at
     * once, then every intervalSec * 1000 ms, e.g. 10 gives 10000 ms. An interval of 0 or less
     * cancels the old task without scheduling a new one. All ticks run one after another on the
     * single Timer thread.
     */
    public void startTimer(ServiceParams ap) {
        intervalSec = ap.intervalSec;
        vibrate = ap.vibrate;
        logMessage("Start Http task: " + " interval = " + intervalSec + " count pushOn = " + pushHomes.size() + "...");
        Log.d("Service", "startTask");
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (this.intervalSec > 0) {
            timerTask = new ScheduleTimerTask("111");
            timer.schedule(timerTask, 0, this.intervalSec * 1000);
        }
    }

    /**
     * Always posts with id 2, so a newer push notification replaces the previous one; tapping it
     * opens MainActivity.
     */
    public void showNotification(String title, String text, boolean vibrate) {
        Log.d("Service", "createNotification: " + title);
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder;
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, "service");
            builder.setSmallIcon(R.drawable.ic_bell_24);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setShowWhen(true);
            builder.setLights(Color.RED, 2000, 2000);
        } else {
            builder = new NotificationCompat.Builder(this, "service");
            builder.setSmallIcon(R.drawable.ic_bell_24);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setShowWhen(true);
            builder.setLights(Color.RED, 2000, 2000);
        }

        if (vibrate) {
            // Wait 1000 ms, vibrate 1000 ms, then pause 1000 ms.
            long[] pattern = {1000, 1000, 1000};
            builder.setVibrate(pattern);
        }
        Notification notification = builder.build();
        notificationManager.notify(2, notification);
    }

    /**
     * Skipped while pauseSchedules is stopping buttons. One ExpressionEvaluator serves every macro
     * in the pass; macros go to runSchedule and other buttons whose object has logging on go to
     * writeLog, all under the lock.
     */
    public void runSchedules() {
        if (!schedulesEnabled)
            return;

        ExpressionEvaluator automationThread = new ExpressionEvaluator(getBaseContext());
        lock.lock();
        try {
            ListIterator<ButtonObj> iterator = scheduleList.listIterator();
            while (iterator.hasNext()) {
                ButtonObj obj = iterator.next();
                if (obj instanceof VirtualMacrosButtonObj) {
                    VirtualMacrosButtonObj macro = (VirtualMacrosButtonObj) obj;
                    runSchedule(automationThread, macro);
                } else {
                    if (obj.getHomeObject() == null)
                        continue;
                    if (obj.getHomeObject().isLoggingOn()) {
                        writeLog(obj);
                    }
                }
            }
        } finally {
            lock.unlock();
        }

        // release() is called only after the lock is released.
        automationThread.release();
    }

    /**
     * Reloads the macro's saved activation state and asks whether it is active now. When active it
     * stamps lastStart, clears lastEnd, saves and runs the program, logging only when runProgram
     * succeeds. When inactive and supported it stamps lastEnd and replays the blocks that follow
     * an end block.
     */
    public void runSchedule(ExpressionEvaluator thread, VirtualMacrosButtonObj macro) {
        macro.loadActivation(getBaseContext());
        boolean start = macro.isActiveNow();
        if (start) {
            macro.lastStart = DateUtils.now();
            macro.lastEnd = null;
            macro.saveActivation(getBaseContext());
            if (!macro.runProgram(thread, true))
                return;
            logMessage("Schedule start ok: " + macro.name);
        } else {
            if (!macro.isSupported())
                return;
            macro.lastEnd = DateUtils.now();
            macro.saveActivation(getBaseContext());
            getBaseContext();
            boolean flagDisable = false;
            boolean disabled = false;
            for (int i = 0; i < macro.listButtons.size(); i++) {
                ButtonObj but;
                but = (ButtonObj) macro.listButtons.get(i);

                // an end block enables stopping, an if/then block disables it again
                if (but instanceof VirtualEndButtonObj) {
                    disabled = true;
                } else if (but instanceof VirtualIfButtonObj || but instanceof VirtualThenButtonObj) {
                    disabled = false;
                }
                if (disabled && but instanceof VirtualTimerButtonObj) {
                    // The timer's name is its pause argument; a non-numeric name causes no pause.
                    Integer interval = NumberUtils.parseIntOrNull(but.name);
                    if (interval != null) {
                        ViewUtils.pause(interval);
                    }
                } else if (disabled && but.getHomeObject() != null && but.getHomeObject() instanceof HomeObject) {
                    // The object takes the button's properties and runs its command while
                    // disabled, then is enabled again.
                    but.getHomeObject().applyProperties(but.properties);
                    but.getHomeObject().setEnabled(false);
                    but.getHomeObject().onCommand(but.getHomeObject().command);
                    but.getHomeObject().setEnabled(true);
                    flagDisable = true;
                }
            }
            // The stop message is logged only when at least one object received a command.
            if (flagDisable)
                logMessage("Schedule stop ok: " + macro.name);
        }
    }


    /**
     * Writes at most one value row per object per interval: LOGGING_INTERVAL_SECOND_INT seconds,
     * or 3600 when unset or non-numeric, counted from activationDate. With an interval of 600 and
     * the last write 300 s ago nothing is written; with no activationDate the row is written at
     * once. activationDate moves forward only when a value was written.
     */
    public final void writeLog(ButtonObj obj) {
        if (obj.getHomeObject() == null)
            return;
        if (obj.getHomeObject().activationDate != null) {
            long delay = DateUtils.secondsSince(obj.getHomeObject().activationDate);
            Integer logDelay = NumberUtils.parseIntOrNull(obj.getHomeObject().properties.get("LOGGING_INTERVAL_SECOND_INT"));
            if (delay < (logDelay == null ? 3600 : logDelay.intValue())) {
                return;
            }
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        obj.getHomeObject().refresh();
        if (obj.getHomeObject().getValue() != null) {
            String uid = obj.getHomeObject().getUid();
            String value = obj.getHomeObject().getValue().toString();
            ContentValues values = new ContentValues();
            values.put("date", DateUtils.formatIsoDateTime(DateUtils.now()));
            values.put("uid", uid);
            // Every row written here has event type 1 and an empty mes column.
            values.put("eventtype_id", Integer.valueOf(1));
            values.put("value", value);
            values.put("mes", "");
            Log.d("LOG_DB", "row inserted, ID = " + db.insert("log", null, values));
            obj.getHomeObject().activationDate = DateUtils.now();
        }
    }

    // A one-off HTTP request from the service screen: the reply reaches the log.
    public void sendRequest(String url, String name) {
        // The reply is applied in HttpTask.onPostExecute to techs whose pending request carries
        // the same name.
        HttpRequest request = new HttpRequest("service", null, name, null, null);
        request.setUrl(url);
        new HttpTask(this).execute(new HttpRequest[]{request});
    }

    /**
     * Blocks while 10 messages are queued until MessageWorker takes one; if interrupted while
     * waiting, the message is not queued.
     */
    public void enqueueMessage(MqttMessage message) {
        Log.d("Service", "@@@@@@@@@@@@@@ Len = " + messageQueue.size());

        try {
            messageQueue.put(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds to pushHomes each push-enabled object in h that has a tech bound to the given
     * controller, recording the home name used as the notification title; the break adds an object
     * at most once per call.
     */
    public final void collectPushHomes(Home h, ControllerConfig controller) {
        for (ListIterator<HomeObject> iObj = h.homeObjs.listIterator(); iObj.hasNext(); ) {
            HomeObject obj = iObj.next();
            if (!obj.isPushOn())
                continue;
            for (ListIterator<EvveLix> iTech = obj.techLinks.listIterator(); iTech.hasNext(); ) {
                EvveLix tech = iTech.next();
                if (tech.controller != null && tech.controller.sameUidAs(controller)) {
                    obj.properties.put("PUSH_HOME_NAME", h.name);
                    pushHomes.add(obj);
                    break;
                }
            }
        }
    }

}

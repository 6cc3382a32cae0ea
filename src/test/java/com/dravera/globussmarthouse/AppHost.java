/*
 * Starts the app under Robolectric as a fresh process and stands in for Android's side of the
 * service lifecycle, then gives tests ways to find views, act as a user and query the controller
 * over HTTP. The constructor resets the previous host's service and the app's singleton, creates
 * the service and registers its binder, builds MainActivity, reports the speech engine ready, and
 * waits until the splash screen is gone. waitWhile is the single polling loop: every round
 * delivers pending service starts and stops through the latest host, then idles the main looper.
 */
package com.dravera.globussmarthouse;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dravera.globussmarthouse.service.GlobusSmartHomeService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.button.ButtonView;
import app.user.UserPasswordView;
import home.HomeButtonView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of a start under Robolectric, as Android would do it: mounted storage; the
 * service that MainActivity starts and binds is created, its binder handed to the connection and
 * each start command delivered to it, after which it is listed as running; a stopped service is
 * destroyed; the speech engine reports ready; then MainActivity is launched and the main looper run until
 * the first screen shows.
 */
public class AppHost {
    /**
     * Not final because deliverStarts replaces it with a new instance whenever the app stops the
     * service.
     */
    public GlobusSmartHomeService service;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    /**
     * The most recently built host; the static waitWhile and confirm use it to deliver service
     * starts, and a new host destroys its service first.
     */
    private static AppHost current;
    /**
     * Start ids passed to onStartCommand, counted per host from 1.
     */
    private int startId;

    public AppHost() throws InterruptedException {
        // A new process: the previous one's service, with its timers, is gone.
        if (current != null && current.service != null) current.service.onDestroy();
        current = this;
        // A new process: the app's state singleton starts empty.
        org.robolectric.util.ReflectionHelpers.setStaticField(app.callbacks.AppSelection.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        createService();
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // fragments and views exist after this line.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The speech engine reports that it is ready.
        shadowOf(activity.textToSpeech).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        waitWhile(() -> activity.getCurrentFragment() instanceof SplashScreenFragment);
    }

    public interface Condition {
        boolean holds();
    }

    // Runs the main looper once, then, letting background work finish, while the condition holds
    // (5 s at most).
    public static void waitWhile(Condition condition) throws InterruptedException {
        // If the condition still holds after 100 rounds, this returns without failing; callers
        // assert afterwards so that a timeout shows up as a failed check.
        for (int i = 0; i < 100; i++) {
            if (current != null) current.deliverStarts();
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.holds()) return;
            Thread.sleep(50);
        }
    }

    private void createService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(GlobusSmartHomeService.class).create().get();
        // Every bindService to this component receives this instance's binder; calling this again
        // after a stop makes later binds reach the new instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GlobusSmartHomeService.class), service.onBind(null));
    }

    // Hands the service what the activity asked for: a stopped service is destroyed (a later start
    // or bind gets a new one), and each start command is delivered once.
    public void deliverStarts() {
        // Each stop recorded by the shadow application destroys the current service, empties the
        // running-services list, and creates and registers a replacement.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
            service.onDestroy();
            shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
            createService();
        }
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            started.add(intent);
        for (int i = 0; i < started.size(); i++) {
            // Robolectric records one startForegroundService call twice; the app asked once.
            if (i + 1 < started.size() && started.get(i + 1) == started.get(i)) i++;
            service.onStartCommand(started.get(i), 0, ++startId);
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(service, GlobusSmartHomeService.class);
            // After each start, the running-services list is replaced with one entry for this
            // service, so a query from the app reports it as running.
            shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        }
    }

    public Fragment screen() {
        return activity.getCurrentFragment();
    }

    // The views of a type on the screen, in layout order.
    public <T extends View> List<T> views(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    /**
     * Depth-first pre-order that also descends into matching views, so a matching parent comes
     * before any matching views inside it.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    // As a user: taps the first home, then the named user, and waits for the home screen.
    public void openHomeScreen(String userName) throws InterruptedException {
        openHomeScreen(0, userName);
    }

    public void openHomeScreen(int home, String userName) throws InterruptedException {
        // home indexes the home buttons in layout order, so a list shorter than home + 1 throws
        // IndexOutOfBoundsException.
        views(HomeButtonView.class).get(home).button.performClick();
        waitWhile(() -> screen() instanceof ListHomeFragment);
        for (UserPasswordView user : views(UserPasswordView.class))
            if (userName.equals(user.user.name)) user.loginButton.performClick();
        waitWhile(() -> !(screen() instanceof HomeFragment));
    }

    public ButtonView tile(String name) {
        for (ButtonView tile : views(ButtonView.class))
            if (name.equals(tile.buttonObj.name)) return tile;
        // Tests rely on null to mean a tile that is filtered out or hidden.
        return null;
    }

    // A request to the stand-in controller (stubs/controller.py), as the app's own would be.
    public static String controller(String query) throws Exception {
        // Returns only the first line of the reply, or null for an empty body; connection and HTTP
        // errors propagate to the caller.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new URL("http://127.0.0.1:8035/sec/?" + query).openStream()))) {
            return in.readLine();
        }
    }

    // A port's value on the stand-in controller, or null when it does not answer.
    public static String port(String number) {
        try {
            // Any failure becomes null, so a waitWhile condition that compares this value to a
            // string keeps polling instead of throwing.
            return controller("pt=" + number + "&cmd=get");
        } catch (Exception e) {
            return null;
        }
    }

    // As a user: confirms the dialog that asks before deleting.
    public static void confirm() throws InterruptedException {
        waitWhile(() -> !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A condition that is always false runs exactly one round: it delivers starts, idles the
        // looper once and returns.
        waitWhile(() -> false);
    }

    // A view of the screen's own layout, not one inside a list row (the rows are the app's own views).
    public View ownView(int id) {
        return ownView(screen().getView(), id);
    }

    private static View ownView(View view, int id) {
        if (view.getId() == id) return view;
        // A match is returned even if its class is not a framework class, but the search descends
        // only into framework ViewGroups; children of the app's own view classes are never
        // searched, and the first match in depth-first order wins.
        if (!(view instanceof ViewGroup) || !view.getClass().getName().startsWith("android")) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = ownView(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }
}

package com.dravera.globussmarthouse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dravera.globussmarthouse.service.GlobusSmartHomeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of a start under Robolectric, as Android would do it: mounted storage; the
 * service that MainActivity starts and binds is created, its binder handed to the connection and
 * each start command delivered to it; then MainActivity is launched and the main looper run until
 * the first screen shows.
 */
public class AppHost {
    public final GlobusSmartHomeService service;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private static AppHost current;
    private int startId;

    public AppHost() throws InterruptedException {
        current = this;
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        service = Robolectric.buildService(GlobusSmartHomeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GlobusSmartHomeService.class), service.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitWhile(() -> activity.getCurrentFragment() instanceof SplashScreenFragment);
    }

    public interface Condition {
        boolean holds();
    }

    // Runs the main looper, letting background work finish, while the condition holds (5 s at most).
    public static void waitWhile(Condition condition) throws InterruptedException {
        for (int i = 0; i < 100 && condition.holds(); i++) {
            Thread.sleep(50);
            if (current != null) current.deliverStarts();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Hands the service the start commands that the activity sent.
    public void deliverStarts() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    public Fragment screen() {
        return activity.getCurrentFragment();
    }
}

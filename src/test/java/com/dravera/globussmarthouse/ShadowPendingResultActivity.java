/*
 * Gives Robolectric Activity.createPendingResult. The shadow registers a receiver for an action
 * unique to the activity and request code, and returns a broadcast PendingIntent for that action.
 * Sending the pending intent runs the receiver, which calls the activity's onActivityResult with
 * the request code, the result code of the send and the sent intent.
 */
package com.dravera.globussmarthouse;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host part that Robolectric lacks: Activity.createPendingResult. As on Android, what is sent
 * through the pending intent (a result code and a fill-in intent) reaches the activity's
 * onActivityResult with the request code, on the main thread.
 */
@Implements(Activity.class)
public class ShadowPendingResultActivity extends ShadowActivity {
    /**
     * The real Activity, injected by Robolectric.
     */
    @RealObject
    private Activity activity;

    @Implementation
    protected PendingIntent createPendingResult(final int requestCode, Intent data, int flags) {
        // The activity's identity hash and the request code make the action distinct, so different
        // activities or codes never reach each other's receivers; code 5 gives
        // "pending-result-<hash>-5".
        String action = "pending-result-" + System.identityHashCode(activity) + "-" + requestCode;
        activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // onActivityResult is protected, so it is called by reflection.
                ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onActivityResult",
                        ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, getResultCode()),
                        ClassParameter.from(Intent.class, intent));
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        // setPackage together with RECEIVER_NOT_EXPORTED keeps the broadcast inside the app;
        // FLAG_MUTABLE lets the sender's fill-in intent reach the receiver.
        return PendingIntent.getBroadcast(activity, requestCode, new Intent(action).setPackage(activity.getPackageName()),
                PendingIntent.FLAG_MUTABLE);
    }
}

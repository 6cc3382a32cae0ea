package adsinternal;

import android.util.Log;

/**
 * Stand-in for the ads library's logger, which is not served.
 */
public class AdLogger {
    public static void zzj(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}

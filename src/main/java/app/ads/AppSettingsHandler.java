/*
 * Handles an app-settings fetch result given as a JSON object. Only when isSuccessful is true is
 * the appSettingsJson string passed to zzs.zzg().f().zzm. Every call returns c7_2.c(null).
 */
package app.ads;

import com.google.android.gms.ads.internal.zzs;
import com.google.android.gms.internal.ads.c7_2;
import com.google.android.gms.internal.ads.r8;

import adsinternal.ResultFuture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle successful and unsuccessful fetches of app settings.
 */
public final class AppSettingsHandler implements r8 {
    public static final r8 instance = new AppSettingsHandler();

    @Override
    public final ResultFuture zza(Object object) throws JSONException {
        JSONObject json = (JSONObject) object;
        // A missing isSuccessful key counts as false.
        if (json.optBoolean("isSuccessful", false)) {
            // getString throws JSONException when the key is absent, and zza passes that exception
            // on.
            String appSettingsJson = json.getString("appSettingsJson");
            zzs.zzg().f().zzm(appSettingsJson);
        }
        return c7_2.c(null);
    }
}

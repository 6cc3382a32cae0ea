package com.google.android.gms.ads.internal;

/**
 * Stand-in for the ads library's shared services, which are not served and not rebuilt. It keeps
 * the app settings that the app's settings handler applies.
 */
public class zzs {
    private static final zzs instance = new zzs();
    private final Settings settings = new Settings();

    public static zzs zzg() {
        return instance;
    }

    public Settings f() {
        return settings;
    }

    public static class Settings {
        public String appSettingsJson;

        public void zzm(String json) {
            appSettingsJson = json;
        }
    }
}

/*
 * Keeps one lazily created instance of the shared app state, whose fields callers read and write
 * directly.
 */
package app.callbacks;

import app.smarthome.AppSettings;

/**
 * The app's shared state: the settings, the edit mode of the homes list, and the home object that
 * the tech objects screen is filtered by.
 */
public class AppSelection {
    private static AppSelection instance;

    public AppSettings settings = new AppSettings();
    public Boolean editMode = false;
    public String filterUid;
    public String filterLabel;

    /**
     * Synchronized so that two threads calling it first get the same instance.
     */
    public static synchronized AppSelection getInstance() {
        if (instance == null) {
            instance = new AppSelection();
        }
        return instance;
    }
}

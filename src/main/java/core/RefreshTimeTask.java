/*
 * Redraws the home screen if it is the fragment currently shown, and leaves any other screen
 * untouched.
 */
package core;

import androidx.fragment.app.Fragment;

import com.dravera.globussmarthouse.HomeFragment;
import com.dravera.globussmarthouse.MainActivity;

/**
 * Runs on the UI thread once a minute: the home screen redraws its tiles, so clocks and schedule
 * states show the current time.
 */
public class RefreshTimeTask implements Runnable {
    public final MainActivity activity;

    public RefreshTimeTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The check runs on every call, so changing screens needs no unregistering; a null
        // fragment simply fails the instanceof test.
        Fragment fragment = activity.getCurrentFragment();
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).redraw();
        }
    }
}

/*
 * Wraps MainActivity.refreshMenu(true) as a Runnable with no other logic.
 */
package app.callbacks;

import com.dravera.globussmarthouse.MainActivity;

public class RefreshMenuTask implements Runnable {
    public final MainActivity activity;
    @Override
    public void run() {activity.refreshMenu(true);}
    public RefreshMenuTask(MainActivity activity) {
        this.activity = activity;
    }
}

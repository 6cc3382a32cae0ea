/*
 * Computes charging from the last battery broadcast.
 */
package app.graph;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * Tracks whether the battery is charging.
 */
public class PoolTracker extends GraphNode {
    public PoolTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
    }

    @Override
    public Object getState() {
        Intent battery = sticky(Intent.ACTION_BATTERY_CHANGED);
        // Any plug type counts; no broadcast counts as not charging.
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}

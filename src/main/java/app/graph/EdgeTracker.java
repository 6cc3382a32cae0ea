/*
 * Computes the battery-not-low state from the last battery broadcast.
 */
package app.graph;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * Tracks whether the battery is not low: plugged in, or above 15 percent.
 */
public class EdgeTracker extends GraphNode {
    public EdgeTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
    }

    @Override
    public Object getState() {
        Intent battery = sticky(Intent.ACTION_BATTERY_CHANGED);
        // With no battery broadcast the battery counts as low.
        if (battery == null)
            return false;
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // A missing scale defaults to 100; at scale 100 the level must exceed 15.0, so level 15 is
        // low and 16 is not.
        return battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
                || battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) > scale * 0.15f;
    }
}

/*
 * Computes the storage-not-low state from the sticky low-storage broadcast.
 */
package app.graph;

import android.content.Context;
import android.content.Intent;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * Tracks whether the storage is not low.
 */
public class SlotTracker extends GraphNode {
    public SlotTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
    }

    @Override
    public Object getState() {
        // Storage is not low while no such broadcast is sticky.
        return sticky(Intent.ACTION_DEVICE_STORAGE_LOW) == null;
    }
}

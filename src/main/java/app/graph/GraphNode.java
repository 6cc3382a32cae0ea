/*
 * Holds the context and task executor that subclasses use to read one device state on demand
 * through getState.
 */
package app.graph;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * A tracker of one device state that constraint controllers read.
 */
public abstract class GraphNode {
    public final Context context;
    public final TaskExecutor taskExecutor;

    public GraphNode(Context context, TaskExecutor taskExecutor) {
        this.context = context;
        this.taskExecutor = taskExecutor;
    }

    public abstract Object getState();

    // The last sticky broadcast of the action, or null when there is none.
    public Intent sticky(String action) {
        // A null receiver registers nothing; the call only returns the sticky intent.
        return context.registerReceiver(null, new IntentFilter(action));
    }
}

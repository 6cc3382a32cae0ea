/*
 * Work constraint controller for jobs that need an unmetered network. It takes the dependency
 * graph's buffer node as its source and casts each value it checks to NetworkState.
 */
package work.constraints;

import android.content.Context;

import androidx.work.NetworkType;
import app.graph.DependencyGraph;
import app.graph.GraphNode;
import androidx.work.impl.model.WorkSpec;
import network.NetworkState;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class NetworkUnmeteredCtrlr extends ConstraintController {
    public NetworkUnmeteredCtrlr(Context context, TaskExecutor taskExecutor) {
        super((GraphNode) DependencyGraph.getInstance(context, taskExecutor).buffer);
    }

    @Override
    public boolean meetsConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED;
    }

    @Override
    public boolean isSatisfiedBy(Object value) {
        NetworkState state = (NetworkState) value;
        // Same on every API level: true, meaning not met, when disconnected or metered; false only
        // for a connected unmetered network.
        return !state.isConnected || state.isMetered;
    }
}

/*
 * Work constraint controller for jobs that need a connected network. It takes the dependency
 * graph's buffer node as its source and casts each value it checks to NetworkState.
 */
package work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;
import app.graph.DependencyGraph;
import app.graph.GraphNode;
import androidx.work.impl.model.WorkSpec;
import network.NetworkState;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class NetworkConnectedCtrlr extends ConstraintController {
    public NetworkConnectedCtrlr(Context context, TaskExecutor taskExecutor) {
        super((GraphNode) DependencyGraph.getInstance(context, taskExecutor).buffer);
    }

    @Override
    public boolean meetsConstraint(WorkSpec workSpec) {
        // Tracks only work specs whose required network type is exactly CONNECTED.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    // Returns true while the constraint is not met
    @Override
    public boolean isSatisfiedBy(Object value) {
        NetworkState state = (NetworkState) value;
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 the network must also be validated, so a connected but unvalidated
            // network still counts as not met.
            return !(state.isConnected && state.isValidated);
        } else {
            return !state.isConnected;
        }
    }
}

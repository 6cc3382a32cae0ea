/*
 * Work constraint controller for jobs that need a metered network. It takes the dependency graph's
 * buffer node as its source and casts each value it checks to NetworkState.
 */
package work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;
import app.graph.DependencyGraph;
import app.graph.GraphNode;
import androidx.work.Logger;
import androidx.work.impl.model.WorkSpec;
import network.NetworkState;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class NetworkMeteredCtrlr extends ConstraintController {
    public static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredCtrlr(Context context, TaskExecutor taskExecutor) {
        super((GraphNode) DependencyGraph.getInstance(context, taskExecutor).buffer);
    }

    @Override
    public boolean meetsConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    public boolean isSatisfiedBy(Object value) {
        NetworkState state = (NetworkState) value;
        // Below API 26 metering is not checked: any connected network meets the constraint, and
        // the debug message is logged on every call.
        if (Build.VERSION.SDK_INT < 26) {
            Logger logger = Logger.get();
            String str = TAG;
            logger.debug(str, "Metered network constraint is not supported before API 26, only checking for connected state.");
            return !state.isConnected;
        } else if (state.isConnected && state.isMetered) {
            return false;
        } else {
            return true;
        }
    }
}

/*
 * Work constraint controller for jobs that must not run while roaming. It takes the dependency
 * graph's buffer node as its source and casts each value it checks to NetworkState.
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

public class NetworkNotRoamingCtrlr extends ConstraintController {
    public static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingCtrlr(Context context, TaskExecutor taskExecutor) {
        super((GraphNode) DependencyGraph.getInstance(context, taskExecutor).buffer);
    }

    @Override
    public boolean meetsConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    public boolean isSatisfiedBy(Object value) {
        NetworkState state = (NetworkState) value;
        // Below API 24 roaming is not checked: any connected network meets the constraint, and the
        // debug message is logged on every call.
        if (Build.VERSION.SDK_INT < 24) {
            Logger logger = Logger.get();
            String str = TAG;
            logger.debug(str, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            return !state.isConnected;
        } else if (state.isConnected && state.isNotRoaming) {
            return false;
        } else {
            return true;
        }
    }
}

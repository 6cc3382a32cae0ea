/*
 * Reads a fresh network snapshot on each call from the connectivity service: whether the active
 * network is connected and validated, whether it is metered, and whether it is not roaming.
 */
package app.graph;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import network.NetworkState;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * Tracks the network state: connected, validated, metered and not roaming.
 */
public class BufferTracker extends GraphNode {
    public BufferTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
    }

    @Override
    public Object getState() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Capabilities are null when there is no active network, and then validated is false.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        boolean validated = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // With no network info, connected is false and the last flag, not roaming, is false too.
        return new NetworkState(info != null && info.isConnected(), validated,
                manager.isActiveNetworkMetered(), info != null && !info.isRoaming());
    }
}

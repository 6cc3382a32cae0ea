/*
 * Immutable snapshot of four connectivity flags, set once in the constructor. isNotRoaming is true
 * when the network is not roaming.
 */
package network;

/**
 * What the network state tracker reads from the connectivity service.
 */
public class NetworkState {
    public final boolean isConnected;
    public final boolean isValidated;
    public final boolean isMetered;
    public final boolean isNotRoaming;

    public NetworkState(boolean isConnected, boolean isValidated, boolean isMetered, boolean isNotRoaming) {
        this.isConnected = isConnected;
        this.isValidated = isValidated;
        this.isMetered = isMetered;
        this.isNotRoaming = isNotRoaming;
    }
}

package client;

/**
 * The callback that a kind 1 DependencyGraph holds.
 */
public interface ServiceCallback {
}

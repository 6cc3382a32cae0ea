package client;

/**
 * The bound service that a kind 1 DependencyGraph holds.
 */
public interface ServiceClient {
}

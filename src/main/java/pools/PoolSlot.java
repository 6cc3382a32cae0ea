package pools;

/**
 * One of the 32 slots of a default-kind DependencyGraph.
 */
public class PoolSlot {
}

package alloc;

/**
 * A unit that a kind 1 ObjectPool keeps for reuse.
 */
public class PoolUnit {
}

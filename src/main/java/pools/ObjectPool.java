package pools;

import androidx.core.util.Pools;

/**
 * A pool of up to maxSize objects. The kind is a tag of the caller and does not change the pool.
 */
public class ObjectPool<T> extends Pools.SimplePool<T> {
    public final int kind;

    public ObjectPool(int maxSize, int kind) {
        super(maxSize);
        this.kind = kind;
    }
}

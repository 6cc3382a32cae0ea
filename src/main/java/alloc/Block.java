/*
 * Wraps a byte array that a pool hands out again.
 */
package alloc;

/**
 * A block of bytes that an ObjectPool keeps for reuse.
 */
public class Block {
    public final byte[] data;

    public Block(byte[] data) {
        this.data = data;
    }
}

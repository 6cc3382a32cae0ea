/*
 * Keeps a synchronized free list of recycled PoolUnit or Block objects, chosen by kind, and also
 * reads values out of a ByteBuffer. Recycling appends objects to the pool array, growing it as
 * needed, and lowers blockCount by the number returned. trimTo lowers origin, and evictExcess then
 * nulls out pooled entries beyond ceil(origin / 65536) minus blockCount. setBuffer must run before
 * readShort or readOffset, since it points buffer at a ByteBuffer and derives origin, blockCount
 * and size from it; pool, buffer and size are shared by both uses.
 */
package app.pool;

import androidx.core.util.Preconditions;

import java.nio.ByteBuffer;
import java.util.Arrays;

import alloc.Block;
import alloc.BlockMath;
import alloc.PoolUnit;
import alloc.UnitMath;

public class ObjectPool {
    /**
     * Fixed at construction; it selects which array type pool and buffer hold and which switch
     * branch the maintenance methods take.
     */
    public final int kind;

    /**
     * Number of pooled entries stored at the front of pool; after setBuffer it holds the short
     * length read from the buffer instead.
     */
    public int size;
    /**
     * Target amount for trimming; evictExcess keeps at most ceil(origin / 65536) minus blockCount
     * entries.
     */
    public int origin;
    /**
     * The Blocks that are available to be used.
     */
    public Object pool;
    /**
     * Lowered by one for each recycled object; getByteSize multiplies it by 65536.
     */
    public int blockCount;

    public Object buffer;


    public ObjectPool(int kind) {
        this.kind = kind;
        // kind 1 pools units, kind 2 pools blocks, any other kind uses the shared default
        if (this.kind == 1) {
            this.size = 0;
            // Starting capacity of 100; the recycle methods grow it when it fills.
            this.pool = new PoolUnit[100];
            // One-element scratch array that lets a single object be recycled through the array
            // path without allocating.
            this.buffer = new PoolUnit[1];
        } else if (this.kind != 2) {
            // The shared default is created the first time a pool of another kind is built and
            // reused by every later one.
            if (SharedDefault.instance == null) {
                SharedDefault.instance = new SharedDefault();
            }
            this.pool = SharedDefault.instance;
        } else {
            this.size = 0;
            this.pool = new Block[100];
            this.buffer = new Block[1];
        }
    }

    // 将目标大小置零，释放池中多余的对象
    public void clear() {
        switch (kind) {
            case 1:
                synchronized (this) {
                    // trimTo(0) only evicts when origin was positive; with origin already 0
                    // nothing is released.
                    this.trimTo(0);
                }
                break;
            default:
                synchronized (this) {
                    this.trimTo(0);
                }
                break;
        }
    }

    // 保持指定范围内的最小对象，多余的释放掉
    public void trimTo(int min) {
        switch (kind) {
            case 1:
                synchronized (this) {
                    int i = this.origin;
                    // The new target is stored before evicting, and eviction only runs when the
                    // target shrinks; raising it leaves the pool untouched.
                    this.origin = min;
                    if (min < i) {
                        this.evictExcess();
                    }
                }
                break;
            default:
                synchronized (this) {
                    int i = this.origin;
                    this.origin = min;
                    if (min < i) {
                        this.evictExcess();
                    }
                }
                break;
        }
    }

    public void evictExcess() {
        switch (kind) {
            case 1:
                synchronized (this) {
                    // Example: origin 200000 gives ceil 4; with blockCount 1 at most 3 entries are
                    // kept, so slots 3 up to size are cleared.
                    int ceil = UnitMath.ceilDivide(this.origin, 65536);
                    // Clamped at zero so a blockCount above the ceiling clears the whole pool
                    // rather than producing a negative index.
                    int max = Math.max(0, ceil - this.blockCount);
                    int no = this.size;
                    if (max < no) {
                        // Nulling the slots drops the pool's references so the evicted objects can
                        // be garbage collected.
                        Arrays.fill((PoolUnit[]) this.pool, max, no, null);
                        this.size = max;
                    }
                }
                break;
            default:
                synchronized (this) {
                    int ceil = BlockMath.ceilDivide(this.origin, 65536);
                    int max = Math.max(0, ceil - this.blockCount);
                    int no = this.size;
                    if (max < no) {
                        Arrays.fill((Block[]) this.pool, max, no, null);
                        this.size = max;
                    }
                }
                break;
        }
    }

    // 获取ObjectPool对象的大小
    public int getByteSize() {
        switch (kind) {
            case 1:
                synchronized (this) {
                    // Example: blockCount 3 reports 196608.
                    return this.blockCount * 65536;
                }
            default:
                synchronized (this) {
                    return this.blockCount * 65536;
                }
        }
    }


    public int readShort(int i) {
        // Indices at or past size read as 0; otherwise the short is read at absolute offset
        // blockCount + i.
        return (i < this.size) ? ((ByteBuffer) this.buffer).getShort(this.blockCount + i) : 0;
    }

    public void setBuffer(int pos, ByteBuffer byteBuffer) {
        int length;
        this.buffer = byteBuffer;
        if ((ByteBuffer) this.buffer != null) {
            this.origin = pos;
            // The int stored at pos is a backward distance; for example, pos 40 holding 12 puts
            // the table start at 28, and the short there becomes size.
            int start = pos - ((ByteBuffer) this.buffer).getInt(pos);
            this.blockCount = start;
            length = ((ByteBuffer) this.buffer).getShort(start);
        } else {
            // A null buffer resets origin, blockCount and size to 0, so readShort returns 0 for
            // every index.
            this.origin = 0;
            this.blockCount = 0;
            length = 0;
        }
        this.size = length;
    }

    public int readOffset(int varIndex) {
        // The int at origin + varIndex is relative to its own position; adding that position back
        // gives the absolute index of the int that is returned.
        int varNumOfBytes = ((ByteBuffer) this.buffer).getInt(this.origin + varIndex) + this.origin + varIndex;
        return ((ByteBuffer) this.buffer).getInt(varNumOfBytes);
    }

    /**
     * Returns a single {@link Block} to the pool.
     *
     * @param block The Block that is being recycled.
     */
    public void recycleBlock(Block block) {
        synchronized (this) {
            ((Block[]) this.buffer)[0] = block;
            recycleBlocks((Block[]) this.buffer);
        }
    }

    public void recycleUnits(PoolUnit[] units) {
        synchronized (this) {
            int length = units.length;
            int needed = this.size + length;
            // Grows when the appended run would reach or pass capacity, to the larger of twice the
            // old length and the needed count.
            if (needed >= ((PoolUnit[]) this.pool).length) {
                this.pool = Arrays.copyOf(((PoolUnit[]) this.pool), Math.max(((PoolUnit[]) this.pool).length + ((PoolUnit[]) this.pool).length, needed));
            }
            for (int index = 0; index < length; index++) {
                ((PoolUnit[]) this.pool)[this.size + index] = units[index];
            }
            this.size += units.length;
            this.blockCount -= units.length;
            // Wakes any thread waiting on this pool's monitor.
            notifyAll();
        }
    }

    public synchronized void recycleBlocks(Block[] blocks) {
        int length = blocks.length;
        int needed = this.size + length;
        if (needed >= ((Block[]) this.pool).length) {
            this.pool = Arrays.copyOf(((Block[]) this.pool), Math.max(((Block[]) this.pool).length + ((Block[]) this.pool).length, needed));
        }
        for (int index = 0; index < length; index++) {
            Block block = blocks[index];
            // Every recycled block must hold exactly 65536 bytes; a mismatch throws
            // IllegalArgumentException before size changes, though earlier blocks from the same
            // call are already written into the array.
            Preconditions.checkArgument(block.data.length == 65536);
            ((Block[]) this.pool)[this.size + index] = block;
        }
        this.size += blocks.length;
        this.blockCount -= blocks.length;
        // Wakes any thread waiting on this pool's monitor for returned blocks.
        notifyAll();
    }
}

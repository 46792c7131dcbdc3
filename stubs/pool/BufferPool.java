/*
 * Stand-in for the SDK's buffer pool pool.BufferPool, which can't be had: lends buffers of a fixed
 * size (bytes) and takes the last one lent back on release, to lend again.
 */
package pool;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

public class BufferPool {

    private final int size;
    private final Deque<ByteBuffer> free = new ArrayDeque<>();
    private final Deque<ByteBuffer> lent = new ArrayDeque<>();

    public BufferPool(int size) {
        this.size = size;
    }

    public synchronized ByteBuffer acquire() {
        ByteBuffer buffer = free.isEmpty() ? ByteBuffer.allocate(size) : free.pop();
        lent.push(buffer);
        return buffer;
    }

    public synchronized void release() {
        if (!lent.isEmpty()) {
            free.push((ByteBuffer) lent.pop().clear());
        }
    }
}

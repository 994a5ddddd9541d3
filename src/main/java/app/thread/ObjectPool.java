/*
 * Keeps up to maxSize idle recyclable objects in a queue; poll returns null when none is idle.
 */
package app.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ObjectPool<T extends Recyclable> {

    private BlockingQueue<T> queue = new LinkedBlockingQueue<>();
    private int maxSize;

    private ObjectPool(int maxSize) {
        this.maxSize = maxSize;
    }

    public static ObjectPool create(int maxSize) {
        return new ObjectPool(maxSize);
    }

    public T poll() {
        return queue.poll();
    }

    public boolean release(T handler) {
        if (handler == null) {
            return false;
        }
        // Cleanup runs even when the pool is full, and false then tells the caller the object was
        // not kept.
        handler.cleanup();
        if (queue.size() >= maxSize) {
            return false;
        }
        return queue.offer(handler);
    }
}

/*
 * Hands out handlers that each own a started HandlerThread, reusing up to two idle ones from a
 * pool and keeping one shared IO handler. Callers acquire, use and release; when the full pool
 * refuses a released handler, that handler's thread is stopped.
 */
package app.thread;

import android.os.HandlerThread;

import com.bytedance.sdk.component.utils.y_2;

public class HandlerManager {

    private final ObjectPool<ManagedHandler> pool = ObjectPool.create(2);

    /**
     * The holder class defers building the singleton until getInstance first loads it, and class
     * initialisation makes that thread safe.
     */
    private static class InstanceHolder {
        private static final HandlerManager instance = new HandlerManager();
    }

    public static HandlerManager getInstance() {
        return InstanceHolder.instance;
    }

    private volatile y_2 ioHandler;

    private HandlerManager() {
    }

    private ManagedHandler newHandler(y_2.a_2 callback, String tag) {
        HandlerThread thread = new HandlerThread(tag);
        // The thread is started before its looper is read, since HandlerThread.getLooper returns
        // null for a thread that is not alive.
        thread.start();
        return new ManagedHandler(thread, callback);
    }

    public y_2 obtainHandler(String tag) {
        return acquireHandler(null, tag);
    }

    public y_2 acquireHandler(y_2.a_2 callback, String tag) {
        ManagedHandler handler = pool.poll();
        if (handler == null) {
            handler = newHandler(callback, tag);
        } else {
            handler.setCallback(callback);
            handler.setThreadName(tag);
        }
        return handler;
    }

    /**
     * Returns true for any ManagedHandler, whether pooled or quit, and false for other handlers,
     * which are left untouched.
     */
    public boolean release(y_2 handler) {
        boolean result;
        if (handler instanceof ManagedHandler) {
            ManagedHandler managedHandler = (ManagedHandler) handler;
            if (!pool.release(managedHandler)) {
                managedHandler.quit();
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public y_2 getIoHandler() {
        if (ioHandler == null) {
            synchronized (HandlerManager.class) {
                if (ioHandler == null) {
                    ioHandler = obtainHandler("csj_io_handler");
                }
            }
        }
        return ioHandler;
    }
}

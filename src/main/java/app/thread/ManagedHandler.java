/*
 * Pairs a handler with the HandlerThread it runs on, so a pool can reset it between uses or stop
 * its thread.
 */
package app.thread;

import android.os.HandlerThread;

import com.bytedance.sdk.component.utils.y_2;

import java.lang.ref.WeakReference;

public class ManagedHandler extends y_2 implements Recyclable {

    private final HandlerThread thread;

    ManagedHandler(HandlerThread thread, y_2.a_2 callback) {
        super(thread.getLooper(), callback);
        this.thread = thread;
    }

    public void quit() {
        if (thread != null) {
            thread.quit();
        }
    }

    public void setThreadName(String tag) {
        if (thread != null) {
            thread.setName(tag);
        }
    }

    @Override
    public void cleanup() {
        // Drops queued messages and callbacks and clears field a, so a pooled handler carries
        // nothing into its next use.
        removeCallbacksAndMessages(null);
        if (a != null) {
            a.clear();
            a = null;
        }
    }

    public void setCallback(y_2.a_2 callback) {
        // The callback is held weakly, so this handler does not keep it alive.
        a = new WeakReference<>(callback);
    }
}

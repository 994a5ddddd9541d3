/*
 * Writes to the Android log only when enabled is true, the message is non-null and logLevel is low
 * enough for the call.
 */
package app.config;

import android.util.Log;

import com.bytedance.sdk.component.utils.m_2;

public class NetLog {

    private static boolean enabled = false;
    private static int logLevel = Log.INFO;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logNet(String content) {
        logVerbose("NetLog", content);
    }

    public static void logVerbose(String tag, String message) {
        if (!enabled) return;

        if (message == null) return;

        // VERBOSE is 2 and the starting INFO level is 4, so 4 <= 2 fails and verbose messages are
        // dropped until logLevel is lowered.
        if (logLevel <= Log.VERBOSE)
            Log.v(m_2.c(tag), message);
    }

    public static void logInfo(String tag, String message) {
        if (!enabled) return;

        if (message == null) return;

        if (logLevel <= Log.INFO)
            Log.i(m_2.c(tag), message);
    }
}

/*
 * Static logging facade whose debug methods are gated by a volatile flag. A change made through
 * setDebug on any thread is seen by every later call without locking. d and debug, and e and
 * error, are plain aliases of each other.
 */
package logging;

import android.util.Log;

/**
 * The app's logger over android.util.Log. Debug-level output (log, d, debug) is written only
 * after setDebug(true); warn and error output is always written.
 */
public class Logger {

    /**
     * Starts false, so nothing at debug level is written until setDebug(true) is called.
     */
    private static volatile boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * Joins the parts with no separator, e.g. log(tag, "count:", 3) writes "count:3".
     */
    public static void log(String tag, Object... parts) {
        if (!debug) {
            return;
        }
        // The string is built only after the flag check, so disabled logging does no string work.
        StringBuilder builder = new StringBuilder();
        // A null varargs array logs an empty message, and null elements are appended as "null".
        if (parts != null) {
            for (Object part : parts) {
                builder.append(part);
            }
        }
        Log.d(tag, builder.toString());
    }

    public static void d(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}

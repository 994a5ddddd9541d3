/*
 * Static analytics helpers. logEvent forwards an event name to EventTracker and then logs it.
 * preInit obtains the FirebaseAnalytics instance, creating it on first use, but only when enabled
 * is true. initGooglePlay only writes an error-level log line.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import logging.Logger;
import services.EventTracker;

public class StatWrapper {
    public static void logEvent(Context context, String eventName) {
        EventTracker.logEvent(context, eventName);
        Logger.log("StatWrapper", "google play on event:" + eventName);
    }

    public static void preInit(Context context, boolean enabled) {
        if (!enabled) {
            return;
        }
        FirebaseAnalytics.getInstance(context);
        Logger.log("StatWrapper", "google play pre init");
    }

    public static void initGooglePlay(Context context) {
        Log.e("StatWrapper", "google play init");
    }
}

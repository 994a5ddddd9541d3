package services;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's event tracker: records events in the log only.
 */
public class EventTracker {

    public static void logEvent(Context context, String eventName) {
        Log.i("EventTracker", "event:" + eventName);
    }
}

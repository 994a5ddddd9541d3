package event;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's automatic-event reporter: records events in the log only.
 */
public class EventSender {

    public static void send(Context context, String category, String key, String label, String event, String args) {
        Log.i("EventSender", "event:" + category + "|" + key + "|" + label + "|" + event + "|" + args);
    }
}

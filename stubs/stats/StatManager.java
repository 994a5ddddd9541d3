package stats;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's statistics SDK: records events in the log only.
 */
public class StatManager {

    private static final String TAG = "StatManager";
    private static final StatManager INSTANCE = new StatManager();

    public static StatManager getInstance() {
        return INSTANCE;
    }

    public void setChannel(Context context, String channel) {
        Log.i(TAG, "channel:" + channel);
    }

    public void onEvent(Context context, String category, String key, String label, String event, String args) {
        Log.i(TAG, "event:" + category + "|" + key + "|" + label + "|" + event + "|" + args);
    }
}

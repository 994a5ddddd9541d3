package remote;

import android.content.Context;
import android.util.Log;

import app.channel.Channel;

/**
 * Stand-in for the maker's HTTP client: makes no network call. The request is logged and the
 * channel is never called back.
 */
public class HttpClient {

    public static void request(Context context, String channel, Channel callback) {
        Log.i("HttpClient", "request (stand-in, no network), channel:" + channel);
    }
}

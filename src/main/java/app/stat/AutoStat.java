/*
 * Forwards an automatic event to EventSender under the auto category, tagged with where it came
 * from; a null or empty event sends nothing.
 */
package app.stat;

import android.content.Context;
import android.text.TextUtils;

import event.EventSender;

public class AutoStat {
    public static void sendAutoEvent(Context context, String from, String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        EventSender.send(context, "auto", "", from, "", event);
    }
}

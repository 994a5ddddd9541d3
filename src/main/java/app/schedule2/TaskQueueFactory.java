/*
 * Builds a TaskQueue from an Android Context, a timeout and a group prefix.
 */
package app.schedule2;

import android.content.Context;

public interface TaskQueueFactory {
    TaskQueue create(Context context, Long timeoutMills, String groupPrefix);
}

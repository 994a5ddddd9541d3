/*
 * Each method fixes the category (convert, common or scan) and places its own values in the other
 * positional slots of StatManager.onEvent.
 */
package app.stat;

import android.content.Context;

import stats.StatManager;

public class StatEvents {
    public static void sendConvertEvent(Context context, boolean isM3U8, String event, String args) {
        // The isM3U8 flag picks the format slot: m3u8 when true, mp4 otherwise.
        String format = isM3U8 ? "m3u8" : "mp4";
        StatManager.getInstance().onEvent(context, "convert", format, "", event, args);
    }

    public static void sendEncryptEvent(Context context, String args) {
        StatManager.getInstance().onEvent(context, "common", "encrypt_method", "", args, "");
    }

    public static void sendPathEvent(Context context, String dirPath, String args) {
        // Only the path event fills the fourth slot, with the directory. Its second value goes
        // where the other methods put the event name.
        StatManager.getInstance().onEvent(context, "common", "path", dirPath, args, "");
    }

    public static void sendPayGuideEvent(Context context, String event) {
        StatManager.getInstance().onEvent(context, "common", "pay_guide", "", event, "");
    }

    public static void sendScanEvent(Context context, String from, String event, String args) {
        StatManager.getInstance().onEvent(context, "scan", from, "", event, args);
    }

    public static void sendVersionEvent(Context context, String args) {
        StatManager.getInstance().onEvent(context, "common", "vesion", "", args, "");
    }
}

/*
 * Builds analytics event names and sends them by two routes. Flat string events go through
 * sendEvent to StatWrapper.logEvent, and structured events go through StatEvents to StatManager.
 * sendEvent drops everything on an app-store build without a license, but the StatEvents calls
 * made alongside it do not pass through that check. Task results also report the video's shortened
 * directory and file name. sendAppLaunch sets up the stat library, the channel and the policy
 * fetch under its own license check.
 */
package app.stat;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.selnonia.toolkit.utils.StringFormatUtils;
import com.torveren.videoconvert.bean.Video;

import app.ads.StatWrapper;
import config.AppConfig;
import logging.Logger;
import license.LicenseChecker;
import stats.StatManager;
import text.NameCompat;
import app.util.AppUtils;
import app.util.FileUtils;

public class StatClient {
    public static void sendChannelStat(Context context, String channel) {
        StatManager.getInstance().setChannel(context, channel);
    }

    /**
     * Reports where the video came from as a shortened directory and file name, taken from the two
     * slots that extractPaths fills.
     */
    private static void sendVideoStat(Context context, Video video) {
        String[] dirAndName = extractPaths(video);
        if (dirAndName.length < 2) {
            return;
        }
        StatEvents.sendPathEvent(context, dirAndName[0], dirAndName[1]);
    }

    public static void sendEncryptMethod(Context context, String method) {
        sendEvent(context, "ENCRYPT_METHOD_" + method);
        StatEvents.sendEncryptEvent(context, method);
    }

    // Shortens common storage directory names for reporting
    private static String compatDir(String dir) {
        Logger.log("StatClient", "origin dir:" + dir);
        if (dir == null) {
            return "";
        }
        // Strips the primary storage prefix and abbreviates known folder names, so
        // "/storage/emulated/0/Movies/Clips" becomes "MO/Clips". The replacements run in this
        // order and match anywhere in the path.
        String dirPath = dir.replace("/storage/emulated/0/", "")
                .replace("Download", "DL")
                .replace("Movies", "MO")
                .replace("Pictures", "PI")
                .replace("DCIM", "DC")
                .replace("UCDownloads", "UC")
                .replace("Android/data/", "AD");
        Logger.log("StatClient", "compat dir:" + dirPath);
        return dirPath;
    }

    private static String compatName(String name) {
        if (name == null) {
            return "";
        }
        Logger.log("StatClient", "origin name:" + name);
        // Shortening the name is left to NameCompat; this method itself handles only null, which
        // it maps to an empty string.
        String compat = NameCompat.compat(name);
        Logger.log("StatClient", "compat name:" + compat);
        return compat;
    }

    private static String[] extractPaths(Video video) {
        String[] paths = new String[2];
        if (video == null) {
            return paths;
        }
        try {
            // Uses the remark field as the source path, falling back to absPath when remark is
            // null or empty. If a helper throws, each slot keeps whatever value it held by then.
            String sourcePath = video.remark;
            if (TextUtils.isEmpty(sourcePath)) {
                sourcePath = video.absPath;
            }
            String dir = FileUtils.getParentDirPath(sourcePath);
            String name = FileUtils.getFileName(sourcePath);
            paths[0] = compatDir(dir);
            paths[1] = compatName(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }

    private static String getOsTag() {
        String os = Build.VERSION.RELEASE;
        // Dots become underscores so the tag can sit inside event names: release "13.1" yields
        // "os_13_1_".
        String label = !TextUtils.isEmpty(os) ? os.replace(".", "_") : os;
        return "os_" + label + "_";
    }

    public static void sendGuidePay(Context context, String code) {
        sendEvent(context, "GUIDE_PAY_VERSION_" + code);
        StatEvents.sendPayGuideEvent(context, code);
    }

    public static void sendAppStart(final Context context) {
        // On app-store builds, Google Play stats start only when a license is present; on other
        // channels they always start.
        if (AppConfig.isAppStoreChannel()) {
            if ((!LicenseChecker.isLicensed(context))) {
                return;
            }
        }

        StatWrapper.initGooglePlay(context);
    }

    public static void sendVersion(Context context, String args) {
        StatEvents.sendVersionEvent(context, args);
    }

    public static void sendMaxConvertNum(Context context, int maxConvertNum) {
        String maxNum = "MAX_CONVERT_NUM_" + maxConvertNum;
        sendEvent(context, maxNum);
    }

    public static void sendAppInit(Context context) {
        sendEvent(context, "ON_APP_INIT");
        // Sends the plain event and an OS-tagged copy, such as os_13_ON_APP_INIT.
        sendEvent(context, getOsTag() + "ON_APP_INIT");
    }

    public static void sendErrorCode(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // Spaces become underscores, so "disk full" on release 13 is sent as os_13_disk_full. A
        // null or empty code sends nothing.
        code = code.replace(" ", "_");
        sendEvent(context, getOsTag() + code);
    }

    public static void sendConvertFailedAd(Context context) {
        sendEvent(context, "ON_CONVERT_VIDEO_FAILED_AD");
    }

    public static void sendConvertSuccessAd(Context context) {
        sendEvent(context, "ON_CONVERT_VIDEO_SUCCESS_AD");
    }

    public static void sendScanDeep(Context context, String src) {
        sendEvent(context, "SCAN_DEEP_" + src);
        StatEvents.sendScanEvent(context, src, "SCAN_DEEP", "start");
    }

    public static void sendScanResult(Context context, String src, boolean hasVideo, boolean hasM3U8) {
        String video = hasVideo ? "video" : "no_video";
        String m3u8 = hasM3U8 ? "m3u8" : "no_m3u8";
        // Both flags combine into one name: no video but an m3u8 gives os_13_no_video_m3u8. The
        // scan event receives the same suffix as its args.
        sendEvent(context, getOsTag() + video + "_" + m3u8);

        StatEvents.sendScanEvent(context, src, "SCAN_DEEP", video + "_" + m3u8);
    }

    public static void sendEvent(Context context, String event) {
        // Every flat event in this class passes through here, so this license check covers all of
        // them.
        if (AppConfig.isAppStoreChannel()) {
            if ((!LicenseChecker.isLicensed(context))) {
                return;
            }
        }
        StatWrapper.logEvent(context, event);
    }

    public static void sendMoveVideoAd(Context context) {
        sendEvent(context, "ON_MOVE_VIDEO_AD");
    }

    public static void sendPlayVideo(Context context) {
        sendEvent(context, "PLAY_VIDEO");
    }

    public static void sendPlayFinishAd(Context context) {
        sendEvent(context, "ON_PLAY_VIDEO_FINISH_AD");
    }

    public static void sendPlayPauseAd(Context context) {
        sendEvent(context, "ON_PLAY_VIDEO_PAUSE_AD");
    }

    public static void sendSelectVideo(Context context, int num) {
        String action = "SELECT_VIDEO_" + num;
        sendEvent(context, action);
    }

    public static void sendTaskFailed(Context context, Video video, boolean isM3U8Video, String msg) {
        // A failure also counts as a started task, so the untagged TASK_START is sent before
        // TASK_FAILED.
        sendTaskStart(context);
        sendEvent(context, "TASK_FAILED");
        if (isM3U8Video) {
            String tag = getOsTag();
            sendEvent(context, tag + "TASK_START");
            sendEvent(context, tag + "TASK_FAILED");
        } else {
            // Non-m3u8 videos get a video_ infix, such as os_13_video_TASK_FAILED, while m3u8
            // tasks use only the OS tag.
            String tag = getOsTag() + "video_";
            sendEvent(context, tag + "TASK_START");
            sendEvent(context, tag + "TASK_FAILED");
        }

        // The failure message is URL-encoded before it becomes the args of the structured convert
        // event.
        String encodeMsg = StringFormatUtils.encodeUrlValue(msg);
        StatEvents.sendConvertEvent(context, isM3U8Video, "TASK_START", "");
        StatEvents.sendConvertEvent(context, isM3U8Video, "TASK_FAILED", encodeMsg);

        sendVideoStat(context, video);
    }

    public static void sendTaskStart(Context context) {
        sendEvent(context, "TASK_START");
    }

    public static void sendTaskSuccess(Context context, Video video, boolean isM3U8Video) {
        // Sends the same sequence as sendTaskFailed, but with success events and no message.
        sendTaskStart(context);
        sendEvent(context, "TASK_SUCCESS");
        if (isM3U8Video) {
            String tag = getOsTag();
            sendEvent(context, tag + "TASK_START");
            sendEvent(context, tag + "TASK_SUCCESS");
        } else {
            String tag = getOsTag() + "video_";
            sendEvent(context, tag + "TASK_START");
            sendEvent(context, tag + "TASK_SUCCESS");
        }

        StatEvents.sendConvertEvent(context, isM3U8Video,"TASK_START", "");
        StatEvents.sendConvertEvent(context, isM3U8Video,"TASK_SUCCESS", "");

        sendVideoStat(context, video);
    }

    public static void sendAppLaunch(final Context context) {
        // On app-store builds nothing is set up without a license, and the channel comes from
        // AppUtils. Other builds always report the fixed channel "google". Both paths call preInit
        // before setting the channel and fetching the ad policy.
        if (AppConfig.isAppStoreChannel()) {
            if (LicenseChecker.isLicensed(context)) {
                StatWrapper.preInit(context, AppConfig.getStatConfig());
                String channel = AppUtils.getChannel(context);
                sendChannelStat(context, channel);
                PolicyClient.fetchPolicy(context);
            }
        } else {
            StatWrapper.preInit(context, AppConfig.getStatConfig());
            sendChannelStat(context, "google");
            PolicyClient.fetchPolicy(context);
        }
    }
}

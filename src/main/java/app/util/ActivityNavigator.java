/*
 * Static helpers that start the app's screens with explicit intents. Most of them also finish the
 * calling activity, so Back does not return to it; openGuide is the exception. The convert-detail
 * methods first report how many videos were selected through StatClient. They then pass the list
 * as the "videos" extra, with an "m3u8Model" flag and a "format" string. The two methods that take
 * a Uri also pass it as a "uri" string.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torveren.videoconvert.activity.ConvertDetailActivity;
import com.torveren.videoconvert.activity.FeedbackImplActivity;
import com.torveren.videoconvert.activity.GuideActivity;
import com.torveren.videoconvert.activity.WorkActivity;
import com.torveren.videoconvert.bean.Video;

import java.util.ArrayList;

import app.stat.StatClient;

public class ActivityNavigator {
    public static void openFeedback(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, FeedbackImplActivity.class);
        activity.startActivity(intent);
        // Finishing right after starting removes the caller from the back stack, so Back from the
        // feedback screen skips it.
        activity.finish();
    }

    public static void openGuide(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, GuideActivity.class);
        // The caller is not finished here, so it stays beneath the guide and Back returns to it.
        activity.startActivity(intent);
    }

    public static void openConvertDetailForVideo(Activity activity,Video video, Uri uri) {
       // The count sent is always 1, because the single video is wrapped in a one-element list
       // below.
       StatClient.sendSelectVideo(activity,1);
        Intent intent = new Intent();
        intent.setClass(activity, ConvertDetailActivity.class);
        ArrayList<Video> videos = new ArrayList<>();
        videos.add(video);
        intent.putParcelableArrayListExtra("videos", videos);
        intent.putExtra("m3u8Model", true);
        intent.putExtra("format", "m3u8");
        // The uri must be non-null, since toString is called on it directly.
        intent.putExtra("uri", uri.toString());
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * This is the list form of openConvertDetailForVideo. It sets the same extras, with m3u8Model
     * always true and format always "m3u8", whatever the videos are.
     */
    public static void openConvertDetailWithUri(Activity activity,ArrayList<Video> videos,Uri uri){
        StatClient.sendSelectVideo(activity, videos.size());
        Intent intent = new Intent();
        intent.setClass(activity, ConvertDetailActivity.class);
        intent.putParcelableArrayListExtra("videos", videos);
        intent.putExtra("m3u8Model", true);
        intent.putExtra("format", "m3u8");
        intent.putExtra("uri", uri.toString());
        activity.startActivity(intent);
        activity.finish();
    }

    public static void openConvertDetailM3u8(Activity activity, ArrayList<Video> videos, boolean m3u8Model) {
        // Only the format is fixed to "m3u8"; the flag comes from the caller, and no "uri" extra
        // is set, unlike openConvertDetailWithUri.
        openConvertDetail(activity, videos, m3u8Model, "m3u8");
    }

    public static void openConvertDetail(Activity activity, ArrayList<Video> videos, boolean m3u8Model, String format) {
        // videos must be non-null, because its size is read before the intent is built.
        StatClient.sendSelectVideo(activity, videos.size());
        Intent intent = new Intent();
        intent.setClass(activity, ConvertDetailActivity.class);
        intent.putParcelableArrayListExtra("videos", videos);
        intent.putExtra("m3u8Model", m3u8Model);
        intent.putExtra("format", format);
        activity.startActivity(intent);
        activity.finish();
    }


    public static void openWork(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, WorkActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}

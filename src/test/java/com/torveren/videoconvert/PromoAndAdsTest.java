/*
 * Two Robolectric tests that build app screens directly and check them through their views and log
 * output. One inspects the more-games page's colours and layout. The other drives a conversion
 * from the format choice to the finished file while counting the ad and event lines that ShadowLog
 * captured. The conversion test sets the agreement and runs ad setup on a host activity before the
 * convert screen is opened.
 */
package com.torveren.videoconvert;

import static com.torveren.videoconvert.TestSupport.ffmpeg;
import static com.torveren.videoconvert.TestSupport.open;
import static com.torveren.videoconvert.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torveren.videoconvert.activity.ConvertDetailActivity;
import com.torveren.videoconvert.activity.RecomGameActivity;
import com.torveren.videoconvert.bean.Video;

import java.io.File;
import java.util.ArrayList;

import app.stat.AdWrapper;
import app.util.ActivityNavigator;
import license.LicenseChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The more-games screen, and the ad, analytics and remote-config stand-ins as the app's own callers reach them.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoAndAdsTest {

    @Test
    public void recomGameOpensInItsOwnColours() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecomGameActivity.class);
        RecomGameActivity activity = Robolectric.buildActivity(RecomGameActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The page is the first child of the content frame, so this cast fails if the screen's
        // root stops being a LinearLayout.
        LinearLayout page = (LinearLayout) content.getChildAt(0);
        assertEquals(Color.parseColor("#61c5ff"), ((ColorDrawable) page.getBackground()).getColor());
        // The title is the page's only child, so any view added to the page changes this count.
        assertEquals(1, page.getChildCount());
        TextView title = (TextView) page.getChildAt(0);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
    }

    @Test
    public void convertScreenAdsShowNothingAndTheConversionStillRuns() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LicenseChecker.setAgreed(host, true);
        // As at the main screen's start.
        AdWrapper.initAd(host);
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        // A one-second clip from the shared ffmpeg helper is the real input file that the convert
        // screen reads.
        ffmpeg(1, clip.getAbsolutePath());
        Video video = new Video();
        video.absPath = clip.getAbsolutePath();
        video.name = "clip.mp4";
        ArrayList<Video> videos = new ArrayList<>();
        videos.add(video);

        // The format dialog's pick opens the convert screen, which shows its ads first and then converts.
        ActivityNavigator.openConvertDetail(host, videos, false, "mkv");
        // open idles the looper and builds the screen from the intent that openConvertDetail
        // started, so these two calls must come in this order.
        ConvertDetailActivity detail = open(host, ConvertDetailActivity.class);
        TextView jump = detail.findViewById(R.id.tv_jump_to_work);
        // The jump link shows only once conversion ends, so the output checks below run against a
        // finished file.
        waitFor(() -> jump.getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.see_my_work), jump.getText().toString());
        // The output is named from the input and the chosen extension: clip.mp4 with "mkv" becomes
        // convert/clip.mkv.
        assertTrue(new File(detail.getExternalFilesDir(null), "convert/clip.mkv").length() > 0);
        assertEquals(0, ((ViewGroup) detail.findViewById(R.id.layout_banner)).getChildCount());
        // The preload ad, the banner and the ad after the conversion all reached the ad manager; events were logged.
        assertEquals(2, countLogs("AdmobAdManager", "showInterstitial: no ad"));
        assertEquals(1, countLogs("AdmobAdManager", "showBanner: no ad"));
        assertEquals(1, countLogs("EventTracker", "event:SELECT_VIDEO_1"));
        assertEquals(1, countLogs("EventTracker", "event:ON_CONVERT_VIDEO_SUCCESS_AD"));
    }

    /**
     * Counts the lines under one tag whose message contains the fragment. It uses a substring
     * match, and a tag with no lines gives 0.
     */
    private static int countLogs(String tag, String part) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                count++;
            }
        }
        return count;
    }
}

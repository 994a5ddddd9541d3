/*
 * Builds a fixed list of twelve output formats and configures a ListDialog that lists them through
 * VideoFormatAdapter. A tap dismisses the dialog and opens the conversion detail screen with the
 * given videos and the chosen format string.
 */
package app.video;

import app.adapter.VideoFormatAdapter;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import app.util.ActivityNavigator;

import dialog.ListDialog;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.bean.Video;

import java.util.ArrayList;

import listener.OnDialogItemClickListener;
import entity.VideoFormat;

public class VideoFormatDialog {

    public static void showFormatDialog(final Activity activity, final ArrayList<Video> videos) {
        // The order of adds is the order of adapter positions, and the click handler indexes this
        // list by position. Every entry uses the same icon.
        final ArrayList<VideoFormat> formats = new ArrayList<>();
        formats.add(new VideoFormat("mp4", R.mipmap.videoformat));
        formats.add(new VideoFormat("avi", R.mipmap.videoformat));
        formats.add(new VideoFormat("mov", R.mipmap.videoformat));
        formats.add(new VideoFormat("m4v", R.mipmap.videoformat));
        formats.add(new VideoFormat("wmv", R.mipmap.videoformat));
        formats.add(new VideoFormat("mkv", R.mipmap.videoformat));
        formats.add(new VideoFormat("flv", R.mipmap.videoformat));
        formats.add(new VideoFormat("mpg", R.mipmap.videoformat));
        formats.add(new VideoFormat("vob", R.mipmap.videoformat));
        formats.add(new VideoFormat("swf", R.mipmap.videoformat));
        formats.add(new VideoFormat("gif", R.mipmap.videoformat));
        formats.add(new VideoFormat("f4v", R.mipmap.videoformat));

        VideoFormatAdapter adapter = new VideoFormatAdapter(activity, formats);
        final ListDialog dialog = new ListDialog(activity, adapter);
        dialog.setTitleText(activity.getResources().getString(R.string.video_format)).setMessageText(null).setAnimationStyle(R.style.myDialogAnim);
        dialog.setOnItemClickListener(new OnDialogItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Maps the tapped position back to its format, so position 0 passes "mp4" and
                // position 11 passes "f4v".
                ActivityNavigator.openConvertDetail(activity, videos, false, formats.get(position).format);
            }
        });
    }
}

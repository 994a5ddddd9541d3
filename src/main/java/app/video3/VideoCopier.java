/*
 * Copies a video file into the public DCIM directory under the same file name, doing nothing when
 * the source path does not exist.
 */
package app.video3;

import android.app.Activity;
import android.os.Environment;

import com.torveren.videoconvert.bean.Video;

import app.io.TextFileWriter;

import java.io.File;

public class VideoCopier {

    private Activity activity;

    public VideoCopier(Activity activity) {
        this.activity = activity;
    }

    private void copyToDcim(File video) {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The copy goes ahead when DCIM already exists or mkdirs creates it; if creation fails,
        // nothing is copied.
        if (dcim == null || dcim.exists() || dcim.mkdirs()) {
            File target = new File(dcim, video.getName());
            TextFileWriter.copy(video, target);
        }
    }

    public void exportVideo(Video video) {
        File file = new File(video.absPath);
        if (file.exists()) {
            copyToDcim(file);
        }
    }
}

/*
 * Moves a video file into the public DCIM directory, keeping its name, when the source path
 * exists.
 */
package app.video3;

import android.app.Activity;
import android.os.Environment;

import com.torveren.videoconvert.bean.Video;

import java.io.File;

public class VideoMover {

    private Activity activity;

    public VideoMover(Activity activity) {
        this.activity = activity;
    }

    private void moveToDcim(File video) {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dcim == null || dcim.exists() || dcim.mkdirs()) {
            File target = new File(dcim, video.getName());
            // renameTo moves the file by path alone without copying, and it signals a failed move
            // only through its boolean result.
            video.renameTo(target);
        }
    }

    public void moveVideo(Video video) {
        File file = new File(video.absPath);
        if (file.exists()) {
            moveToDcim(file);
        }
    }
}

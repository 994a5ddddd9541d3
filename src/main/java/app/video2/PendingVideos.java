/*
 * Holds one static list of Video objects for the whole app and reports whether it has any.
 */
package app.video2;

import com.torveren.videoconvert.bean.Video;

import java.util.ArrayList;
import java.util.List;

public class PendingVideos {
    public static List<Video> videos = new ArrayList<>();

    public static boolean hasVideos() {
        return videos.size() != 0;
    }
}

package app.comparator;

import com.torveren.videoconvert.bean.Video;

import java.util.Comparator;

/**
 * Orders videos by last-modified time (ascending = oldest first).
 */
public class ModifyDateComparator implements Comparator<Video> {

    private final boolean ascending;

    public ModifyDateComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Video a, Video b) {
        int r = Long.compare(a.lastModified, b.lastModified);
        return ascending ? r : -r;
    }
}

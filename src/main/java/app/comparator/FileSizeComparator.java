package app.comparator;

import com.torveren.videoconvert.bean.Video;

import java.util.Comparator;

/**
 * Orders videos by file size.
 */
public class FileSizeComparator implements Comparator<Video> {

    private final boolean ascending;

    public FileSizeComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Video a, Video b) {
        int r = Long.compare(a.size, b.size);
        return ascending ? r : -r;
    }
}

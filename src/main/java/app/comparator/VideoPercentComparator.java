package app.comparator;

import com.torveren.videoconvert.bean.Video;

import java.util.Comparator;

/**
 * Orders videos by how complete the download is: segments on disk (realTsNum) over segments the
 * playlist declares (declaredTsNum), the "real/declared" figure the list shows. A video that
 * declares no segments counts as 0.
 */
public class VideoPercentComparator implements Comparator<Video> {

    private final boolean ascending;

    public VideoPercentComparator(boolean ascending) {
        this.ascending = ascending;
    }

    private static double percent(Video v) {
        return v.declaredTsNum > 0 ? (double) v.realTsNum / v.declaredTsNum : 0;
    }

    @Override
    public int compare(Video a, Video b) {
        int r = Double.compare(percent(a), percent(b));
        return ascending ? r : -r;
    }
}

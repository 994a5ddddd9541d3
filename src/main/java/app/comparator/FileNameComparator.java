package app.comparator;

import com.torveren.videoconvert.bean.Video;

import java.util.Comparator;

/**
 * Orders videos by name, ignoring letter case.
 */
public class FileNameComparator implements Comparator<Video> {

    private final boolean ascending;

    public FileNameComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Video a, Video b) {
        int r = a.name.compareToIgnoreCase(b.name);
        return ascending ? r : -r;
    }
}

/*
 * Groups videos under one directory, with the first video serving as the album's cover, and sums
 * their sizes. Albums with several videos sort first, ordered by album name. Albums with one video
 * follow, ordered by that video's name.
 */
package com.torveren.videoconvert.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Album implements Comparable<Album>, Serializable {
    public List<Video> videos = new ArrayList<>();
    public String name;
    public String dirPath;
    public boolean selected;

    public Video getVideo() {
        // An empty list gives null.
        if (videos.size() >= 1) {
            return videos.get(0);
        }
        return null;
    }

    public int getVideoNum() {
        return videos.size();
    }

    public long getVideoSize() {
        long size = 0;
        if (videos != null && videos.size() > 0) {
            for (Video item : videos) {
                // Sizes add up, for example 100 + 250 = 350. An empty album gives 0.
                size += item.size;
            }
        }
        return size;
    }

    public boolean hasEpisode() {
        return videos.size() > 1;
    }

    public boolean hasNewVideo() {
        if (videos != null && videos.size() > 0) {
            for (Video item : videos) {
                if (item.isNew) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int compareTo(Album another) {
        if (hasEpisode() && another.hasEpisode()) {
            return name.compareTo(another.name);
        }
        if (hasEpisode() && !another.hasEpisode()) {
            // For example, an album of three videos compared with an album of one returns -1, so
            // the larger album sorts first.
            return -1;
        } else if (!hasEpisode() && another.hasEpisode()) {
            return 1;
        }
        return getVideo().name.compareTo(another.getVideo().name);
    }
}

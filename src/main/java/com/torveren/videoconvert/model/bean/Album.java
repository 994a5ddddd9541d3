/*
 * Groups videos under a title and name with a selection flag, and offers helpers that read the
 * first video, count videos, sum their sizes and look for any new one. An album holding more than
 * one video counts as having episodes, which decides its sort order. Albums pass through a Parcel,
 * where the Parcel constructor reads fields back in the order writeToParcel writes them.
 */
package com.torveren.videoconvert.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Album implements Comparable<Album>, Parcelable, Serializable {

    public String title;
    public String name;
    public boolean selected;
    public List<Video> videos;

    public Album() {
        videos = new ArrayList<>();
    }

    /**
     * Returns null on an empty list; otherwise this first video's name decides the order of
     * single-video albums.
     */
    public Video getVideo() {
        if (videos.size() >= 1)
            return videos.get(0);
        else
            return null;
    }

    public int getVideoNum() {
        return videos.size();
    }

    public long getVideoSize() {
        long totalSize = 0L;
        if (videos != null && videos.size() > 0) {
            for (Video video : videos)
                totalSize += video.size;
        }
        return totalSize;
    }

    public boolean hasEpisode() {
        return videos.size() > 1;
    }

    public boolean hasNewVideo() {
        if (videos != null && videos.size() > 0) {
            for (Video video : videos) {
                if (video.isNew)
                    return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(name);
        // The flag travels as 1 or 0 and is read back by comparing with 1.
        dest.writeInt(selected ? 1 : 0);
        dest.writeTypedList(videos);
    }

    /**
     * Albums with episodes sort first: one with 3 videos against one with 1 gives -1. Two episode
     * albums compare by title, and two others by their first video's name, so each of those must
     * hold at least one video.
     */
    @Override
    public int compareTo(Album another) {
        //电视剧排在电影前面,同种类型按名字字典顺序排列
        if (hasEpisode() && another.hasEpisode()) {
            return title.compareTo(another.title);
        } else if (hasEpisode() && !another.hasEpisode()) {
            return -1; //电视剧排在电影前
        } else if (!hasEpisode() && another.hasEpisode()) {
            return 1; //电影排在电视剧后
        } else {
            return getVideo().name.compareTo(another.getVideo().name);
        }
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {

        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    /**
     * Reads in writeToParcel's order and rebuilds each video through Video.CREATOR.
     */
    public Album(Parcel in) {
        title = in.readString();
        name = in.readString();
        selected = in.readInt() == 1;
        videos = in.createTypedArrayList(Video.CREATOR);
    }
}

package com.torveren.videoconvert.model.local;

import com.torveren.videoconvert.bean.Video;

import java.util.List;

/**
 * Video rows are keyed by absPath, which is the abs_path primary key.
 */
public interface VideoDao {
    /**
     * Get all items.
     *
     * @return the video items.
     */
    List<Video> getAll();

    /**
     * Insert a video to database
     */
    void insert(Video video);

    void insertAll(List<Video> videos);

    void delete(Video video);

    void deleteAll(List<Video> videos);

    void update(Video video);

    void updateAll(List<Video> videos);
}

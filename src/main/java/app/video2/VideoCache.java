/*
 * Keeps an in-memory catalog of Video objects in static copy-on-write lists: one holds every video
 * and three partition it into m3u8, creation and the rest. addVideo and classify route videos into
 * the partitions. initVideos, loadFromDatabase and reloadFromDatabase fill the lists from
 * BaseAppDatabase's video DAO, and saveAll writes them back. updateVideo applies changes in place
 * to cached objects found by equality, and observers hear of a change only when notifyObservers is
 * called.
 */
package app.video2;

import android.content.Context;

import com.torveren.videoconvert.bean.Video;
import com.torveren.videoconvert.model.local.BaseAppDatabase;

import logging.Logger;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoCache {

    private static VideoCache instance;
    /**
     * The lists are static, so every caller shares them. Copy-on-write lets readers iterate a
     * snapshot while others add or remove.
     */
    public static volatile CopyOnWriteArrayList<Video> allVideos = new CopyOnWriteArrayList<>();
    public static volatile CopyOnWriteArrayList<Video> m3u8Videos = new CopyOnWriteArrayList<>();
    public static volatile CopyOnWriteArrayList<Video> otherVideos = new CopyOnWriteArrayList<>();
    public static volatile CopyOnWriteArrayList<Video> creationVideos = new CopyOnWriteArrayList<>();
    private List<VideoObserver> observers = new CopyOnWriteArrayList<>();

    /**
     * Creates the instance on the first call, checking again under the class lock so concurrent
     * first calls build only one.
     */
    public static VideoCache getInstance() {
        if (instance == null) {
            synchronized (VideoCache.class) {
                if (instance == null) {
                    instance = new VideoCache();
                }
            }
        }
        return instance;
    }

    public void addVideo(Video video) {
        if (video==null) return;
        // Duplicates are judged by Video.equals. A duplicate is only logged and is not routed into
        // a partition again.
        if (!allVideos.contains(video)) {
            Logger.log("VideoCache", "add video:" + video);
            allVideos.add(video);

            // getAbsPath must not be null. The suffix test ignores case, so "clip.M3U8" counts,
            // and here the m3u8 test takes precedence over creation.
            if (video.getAbsPath().toLowerCase().endsWith(".m3u8")) {
                if (!m3u8Videos.contains(video)) {
                    m3u8Videos.add(video);
                }
            } else if (video.creation == 1) {
                if (!creationVideos.contains(video)) {
                    creationVideos.add(video);
                }
            } else {
                if (!otherVideos.contains(video)) {
                    otherVideos.add(video);
                }
            }
        } else {
            Logger.log("VideoCache", "duplicate add video:" + video);
        }
    }

    public void classify() {

        try {
            // Sorts by Video's natural order. A failure is printed, and routing goes on over the
            // unsorted list.
            Collections.sort(allVideos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (Video video : allVideos) {
            // Here the creation test comes before the m3u8 test, the reverse of addVideo. A
            // creation video with an m3u8 path can therefore sit in both lists.
            if (video.isCreation()) {
                if (!creationVideos.contains(video)) {
                    creationVideos.add(video);
                }
            } else if (video.isM3u8()) {
                if (!m3u8Videos.contains(video)) {
                    m3u8Videos.add(video);
                }
            } else {
                if (!otherVideos.contains(video)) {
                    otherVideos.add(video);
                }
            }
        }
        try {
            // Videos already in m3u8Videos before this call keep their old places, so this list is
            // sorted on its own.
            Collections.sort(m3u8Videos);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initVideos(Context context, List<Video> videos) {
        if (videos == null) return;
        for (Video video : videos) {
            addVideo(video);
        }
        // The logged count is the size of the input, duplicates included.
        Logger.log("VideoCache", "init videos:" + videos.size());
        Logger.log("VideoCache", "init creation size:" + creationVideos.size());
        Logger.log("VideoCache", "init m3u8 size:" + m3u8Videos.size());
        Logger.log("VideoCache", "init video size:" + allVideos.size());
    }

    /**
     * Empties all four lists; registered observers are kept.
     */
    public void clearAll() {
        allVideos.clear();
        m3u8Videos.clear();
        creationVideos.clear();
        otherVideos.clear();
    }

    public List<Video> getCreationVideos() {
        return creationVideos;
    }

    public void loadFromDatabase(Context context) {
        List<Video> videos = BaseAppDatabase.getInstance(context).videoDao().getAll();
        initVideos(context, videos);
    }

    /**
     * Acts only on videos found in creationVideos. It changes memory only and leaves the database
     * row in place.
     */
    public void deleteCreation(Video video) {
        if (creationVideos.contains(video)) {
            creationVideos.remove(video);
            allVideos.remove(video);
            otherVideos.remove(video);
            Logger.log("VideoCache", "delete creation:" + video);
        }
    }

    public void deleteCreations(List<Video> videos) {
        for (Video video : videos) {
            deleteCreation(video);
        }
    }

    /**
     * Leaves creationVideos and otherVideos untouched, and does not touch the database.
     */
    public void deleteM3u8(Video video) {
        if (m3u8Videos.contains(video)) {
            m3u8Videos.remove(video);
            allVideos.remove(video);
            Logger.log("VideoCache", "delete m3u8:" + video);

        }
    }

    public void insertVideos(Context context, List<Video> videos) {
        BaseAppDatabase.getInstance(context).videoDao().insertAll(videos);
    }

    public void deleteVideos(Context context, List<Video> videos) {
        BaseAppDatabase.getInstance(context).videoDao().deleteAll(videos);
    }

    public List<Video> getAllVideos() {
        return allVideos;
    }

    public boolean hasM3u8() {
        return m3u8Videos.size() > 0;
    }

    public boolean hasAllVideos() {
        return allVideos.size() > 0;
    }

    /**
     * Any exception from insert falls back to update; an exception from update reaches the caller.
     */
    public void saveVideo(Context context, Video video) {
        BaseAppDatabase db = BaseAppDatabase.getInstance(context);
        try {
            db.videoDao().insert(video);
        } catch (Exception e) {
            db.videoDao().update(video);
        }
    }

    public void saveAll(Context context) {
        // Each video is inserted, or updated when its row exists, so a scan's new videos are kept.
        for (Video video : VideoCache.allVideos) {
            saveVideo(context, video);
        }
    }

    /**
     * Does not clear first, so videos already cached are skipped as duplicates and their cached
     * objects stay in place.
     */
    public void reloadFromDatabase(Context context) {
        initVideos(context, BaseAppDatabase.getInstance(context).videoDao().getAll());
    }

    public List<Video> getM3u8Videos() {
        return m3u8Videos;
    }

    public List<Video> getOtherVideos() {
        return otherVideos;
    }

    public void notifyObservers(Video video) {
        // Iterates a snapshot, so an observer may remove itself during the callback.
        for (VideoObserver observer : observers) {
            observer.onVideoChanged(video);
        }
    }

    public void addObserver(VideoObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(VideoObserver observer) {
        observers.remove(observer);
    }

    public void removeAll(List<Video> videos) {
        // Removal matches by equals in each of the four lists.
        allVideos.removeAll(videos);
        m3u8Videos.removeAll(videos);
        otherVideos.removeAll(videos);
        creationVideos.removeAll(videos);
    }

    public void updateVideo(Context context, Video video) {
        // Copies the new data into the cached object equal to video. If no object matches, nothing
        // in allVideos changes.
        int index = allVideos.indexOf(video);

        if (index != -1 && index < allVideos.size()) {
            Video allVideo = allVideos.get(index);

            allVideo.update(video);
        }

        // Partitions are chosen by the incoming video's flags. otherVideos is not searched;
        // addVideo and classify add the same object to it as to allVideos.
        if (video.isM3u8()) {
            index = m3u8Videos.indexOf(video);
            if (index != -1 && index < m3u8Videos.size()) {
                Video m3u8Video = m3u8Videos.get(index);
                m3u8Video.update(video);
            }
        }
        if (video.isCreation()) {
            index = creationVideos.indexOf(video);
            if (index != -1 && index < creationVideos.size()) {
                Video creation = creationVideos.get(index);
                creation.update(video);

            }
        }
    }

    public void persistUpdate(Context context, Video video) {
        // The database is written first, so if that update throws, the cached objects stay
        // unchanged.
        BaseAppDatabase.getInstance(context).videoDao().update(video);
        updateVideo(context, video);
    }

    public interface VideoObserver {
        void onVideoChanged(Video video);
    }
}

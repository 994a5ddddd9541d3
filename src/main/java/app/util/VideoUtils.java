/*
 * Builds Video records from local files, optionally filling in encryption and segment details from
 * an m3u8 playlist, and deletes, plays or saves those records. Deleting and saving wrap their work
 * in Runnables that are handed to WorkManagerAgent. deleteVideoByConfig reads two DeleteConfig
 * flags to choose between dropping the VideoCache entry, deleting the files, or both.
 * deleteVideoFiles removes a playlist with its sibling directories and records the outcome in each
 * video's isUnderDelete. saveVideo turns a video's remoteUrl into a flagged local record, stores
 * it in VideoCache, marks the original converted and then notifies observers.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.selnonia.schedule.WorkManagerAgent;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.bean.Video;
import com.torveren.videoconvert.config.DeleteConfig;
import com.torveren.videoconvert.parser.bean.KeyType;
import com.torveren.videoconvert.ui.activity.PlayerActivity;

import app.m3u8.KeyInfo;
import app.m3u8.M3u8Result;
import app.parser.M3u8Parser;
import app.stat.StatClient;
import app.video2.VideoCache;

import logging.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频操作工具类
 *
 */

public class VideoUtils {

    /**
     * Returns null unless the file exists, is readable, is not a directory and has a length above
     * zero, so a zero-byte file also yields null.
     */
    public static Video createVideo(File file) {

        Video video = null;
        if (!file.isDirectory() && file.exists() && file.canRead() && file.length() > 0) {

            video = new Video();

            video.setName(file.getName());
            video.setSize(file.length());
            video.setAbsPath(file.getAbsolutePath());
            video.setLastModified(file.lastModified());
            video.isNew = true;
            video.fileType = FileUtils.getFileExtension(file.getName());

            //get video parent dir
            String dirPath = file.getParent();

            if (dirPath != null) {
                video.setDirPath(dirPath);
                // The directory name is the last path component, e.g. "/sdcard/Movies" gives index
                // 7 and name "Movies"; a parent of "/" (index 0) or one ending in a slash leaves
                // the name unset.
                int index = dirPath.lastIndexOf("/");

                if (index > 0 && index < dirPath.length() - 1) {
                    video.setDirName(dirPath.substring(index + 1));
                }

            } else {
                // getParent returns null when the path has no parent component, as for a bare file
                // name, so both directory fields fall back to "/".
                video.setDirPath("/");
                video.setDirName("/");
            }
        }

        return video;
    }

    /**
     * create flagged video from local
     */
    public static Video createFlaggedVideo(File file) {

        // Built through createVideo so the same file checks apply; the flag is the creation field
        // set to 1.
        Video video = createVideo(file);

        video.creation = 1;

        return video;
    }

    /**
     * create parsed video from local
     */
    public static Video createParsedVideo(File file) {

        Video video = createVideo(file);

        // Any parse failure is caught and printed, so the caller still gets the video with only
        // its file fields set.
        try {
            parseM3u8(file, video);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return video;
    }

    /**
     * delete alias m3u8 file and key file
     */
    public static void deleteAliasFiles(final Video video) {

        WorkManagerAgent.post(new Runnable() {

            @Override
            public void run() {
                // Both alias paths are derived by FileUtils from the video inside the task; each
                // file is deleted only if it exists, and the boolean delete result is logged.
                String m3u8Name = FileUtils.getTempVideoPath(video);
                String keyName = FileUtils.getKeyTxtPath(video);

                File m3u8 = new File(m3u8Name);
                File key = new File(keyName);

                if (m3u8.exists()) {
                    Logger.log("VideoUtils", "delete m3u8 alias:" + m3u8Name + ",result:" + m3u8.delete());
                }

                if (key.exists()) {
                    Logger.log("VideoUtils", "delete key alias:" + keyName + ",result:" + key.delete());
                }
            }
        });

    }

    /**
     * delete video ,only handle uc video right now
     */
    public static void deleteVideo(final Activity activity, final Video video) {

        // The single video is wrapped in a final list because deleteVideoFiles takes a list and
        // the anonymous Runnable must capture it.
        final List<Video> videos = new ArrayList<Video>();

        videos.add(video);

        // Only videos for which isUcVideo is true are deleted; for any other video the method does
        // nothing.
        if (video.isUcVideo()) {
            WorkManagerAgent.execute(new Runnable() {
                @Override
                public void run() {
                    VideoUtils.deleteVideoFiles(videos);
                }
            }, "delete_videos");
        }

    }

    /**
     * delete video ,the file or task depend on setting
     */
    public static void deleteVideoByConfig(final Activity activity, final Video video) {

        final List<Video> videos = new ArrayList<Video>();

        videos.add(video);

        // Both flags are read on the caller's thread; when both are true, two separate tasks named
        // "delete_videos" are queued with the same list.
        boolean isDeleteTask = DeleteConfig.isDeleteTask(activity);
        boolean isDeleteFile = DeleteConfig.isDeleteFile(activity);

        if (isDeleteTask) {

            // The cache entry is removed synchronously here. The DB row is deleted later in the
            // background with the same list.
            VideoCache.getInstance().deleteM3u8(video);
            WorkManagerAgent.execute(new Runnable() {
                @Override
                public void run() {
                    VideoCache.getInstance().deleteVideos(activity, videos);
                }
            }, "delete_videos");
        }

        if (isDeleteFile) {

            WorkManagerAgent.execute(new Runnable() {
                @Override
                public void run() {
                    VideoUtils.deleteVideoFiles(videos);
                }
            }, "delete_videos");
        }

    }

    /**
     * delete videos files
     */
    public static List<Video> deleteVideoFiles(List<Video> videos) {

        // A null or empty list is returned unchanged.
        if (videos != null && videos.size() != 0) {
            for (Video video : videos) {

                // Entries without a path are skipped and keep their current isUnderDelete value.
                if (TextUtils.isEmpty(video.getAbsPath())) {
                    continue;
                }

                File file = new File(video.getAbsPath());

                // A file that is already gone is treated as deleted, so isUnderDelete becomes
                // true.
                if (!file.exists()) {
                    Logger.log("VideoUtils", "file not exist:" + file.getAbsolutePath());
                    video.isUnderDelete = true;
                    continue;
                }

                // Companion directories are removed only after the playlist file itself was
                // deleted; if that delete fails, isUnderDelete is set to false and nothing else is
                // touched.
                if (file.delete()) {

                    if (video.getAbsPath().endsWith(".m3u8")) {

                        // For "/a/v.m3u8" the three companion paths are "/a/v",
                        // "/a/v.m3u8_contents" and "/a/v.mp4_contents"; String.replace substitutes
                        // every occurrence of ".m3u8" in the path, not just the suffix.
                        String m3u8Dir = video.getAbsPath().replace(".m3u8", "");
                        File dir = new File(m3u8Dir);
                        if (dir.exists()) {
                            Logger.log("VideoUtils", "delete dir:" + m3u8Dir);
                            FileUtils.deleteM3u8Dir(dir);
                        }

                        String m3u8Contents = video.getAbsPath().replace(".m3u8", ".m3u8_contents");
                        File contentsDir = new File(m3u8Contents);

                        if (contentsDir.exists()) {
                            Logger.log("VideoUtils", "delete dir:" + m3u8Contents);
                            FileUtils.deleteM3u8Dir(contentsDir);
                        }

                        String mp4Contents = video.getAbsPath().replace(".m3u8", ".mp4_contents");
                        File mp4ContentsDir = new File(mp4Contents);

                        if (mp4ContentsDir.exists()) {
                            Logger.log("VideoUtils", "delete dir:" + mp4Contents);
                            FileUtils.deleteM3u8Dir(mp4ContentsDir);
                        }
                    }
                    Logger.log("VideoUtils", " delete m3u8 file success>>" + file.getAbsolutePath());
                    video.isUnderDelete = true;
                } else {
                    Logger.log("VideoUtils", " delete m3u8 file failed>>" + file.getAbsolutePath());
                    video.isUnderDelete = false;
                }
            }
        }

        return videos;
    }

    /**
     * Counts ".ts" entries directly inside the directory named like the playlist without ".m3u8",
     * e.g. "/a/v.m3u8" counts "/a/v"; the match is case-sensitive and the result is 0 when the
     * directory is missing or File.list returns null.
     */
    private static int countTsFiles(Video video) {

        int result = 0;

        String dirName = video.getAbsPath().replace(".m3u8", "");

        File dir = new File(dirName);

        if (dir.exists()) {
            String[] children = dir.list(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".ts");
                }
            });

            if (children != null) {
                result = children.length;
            }
        }

        return result;

    }


    /**
     * Returns true only for a valid result whose keyInfo has a keyType other than KEY_NONE; a null
     * anywhere along that chain gives false.
     */
    private static boolean hasEncryptionKey(M3u8Result bean) {
        if (bean == null) {
            return false;
        }

        if (!bean.isValid()) {
            return false;
        }

        KeyInfo keyInfo = bean.keyInfo;

        if (keyInfo == null) {
            return false;
        }

        KeyType keyType = keyInfo.keyType;

        if (keyType == null) {
            return false;
        }

        return KeyType.KEY_NONE != keyType;
    }

    public static void playVideo(Activity context, Video video) {

        // The play statistic is sent before any checks, so it is recorded even when nothing is
        // played.
        StatClient.sendPlayVideo(context);

        if (video == null || TextUtils.isEmpty(video.getAbsPath())) {
            return;
        }

        // A path that no longer exists shows the file_not_exist toast instead of opening the
        // player.
        if (!new File(video.getAbsPath()).exists()) {

            Toast.makeText(context, context.getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();

            return;
        }

        // PlayerActivity receives the display name and absolute path as the "name" and "path"
        // extras.
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("name", video.getName());
        intent.putExtra("path", video.getAbsPath());

        context.startActivity(intent);
    }

    /**
     * save video to cache
     */
    public static void saveVideo(Activity context, Video video) {

        // remoteUrl is used as a local file path; the new flagged record is persisted and added to
        // the cache before the original is updated, and observers are notified only after both
        // records are stored.
        Video videoSaved = createFlaggedVideo(new File(video.remoteUrl));
        VideoCache.getInstance().saveVideo(context, videoSaved);
        VideoCache.getInstance().addVideo(videoSaved);
        video.isConverted = true;
        video.isUnderDelete = false;
        VideoCache.getInstance().persistUpdate(context, video);
        VideoCache.getInstance().notifyObservers(videoSaved);

    }

    /**
     * save video ,non-block call
     */
    public static void saveVideoAsync(final Activity context, final Video video) {
        // Returns at once; saveVideo runs inside a task named "saveVideoAsync".
        WorkManagerAgent.execute(new Runnable() {

            @Override
            public void run() {
                VideoUtils.saveVideo(context, video);
            }

        }, "saveVideoAsync");
    }

    /**
     * parse m3u8 file to get some info to fill video
     */
    private static void parseM3u8(File file, Video video) throws Exception {
        String filePath = file.getAbsolutePath();
        // The extension check ignores case, so ".M3U8" is parsed too; any other file returns
        // without touching the video.
        if (!filePath.toLowerCase().endsWith(".m3u8")) {
            return;
        }
        long t = System.currentTimeMillis();

        M3u8Result m3u8Result = M3u8Parser.parse(filePath);

        // Both fields start as 1 for a keyed playlist and 0 otherwise; videoType may be
        // overwritten with 2 below.
        video.isEncrypt = hasEncryptionKey(m3u8Result) ? 1 : 0;
        video.videoType = hasEncryptionKey(m3u8Result) ? 1 : 0;

        // If the parser returns null, this dereference throws and createParsedVideo's catch leaves
        // the video partly filled.
        List<String> segs = m3u8Result.tsList;

        if (segs.size() > 0) {

            // Only the first segment is examined to decide where the segments live.
            String ts = segs.get(0);

            // Segments recognised by UcVideoUtils as local get their path from it and set
            // videoType to 2; others resolve relative to the playlist directory, e.g. "/a" and
            // "seg0.ts" give "/a/seg0.ts".
            if (UcVideoUtils.isLocalSegment(ts)) {
                video.firstTsPath = UcVideoUtils.getSegmentFilePath(video, ts);
                video.videoType = 2;

                Logger.log("VideoUtils", "first ts path from ucdownload:" + video.firstTsPath);

            } else {
                video.firstTsPath = video.getDirPath() + File.separator + ts;
                Logger.log("VideoUtils", "first ts path:" + video.firstTsPath);
            }

            // declaredTsNum is the playlist's segment count, while realTsNum is the number of
            // ".ts" files countTsFiles finds on disk.
            video.declaredTsNum = segs.size();

            video.realTsNum = countTsFiles(video);
        }

        Logger.log("VideoUtils", "videotype:" + video.videoType);
        Logger.log("VideoUtils", "realTsNum:" + video.realTsNum);
        Logger.log("VideoUtils", "declaredTsNum:" + video.declaredTsNum);
        // The elapsed time covers parsing and segment counting, measured from t taken before the
        // parser call.
        Logger.log("VideoUtils", "parse m3u8 file cost time:" + (System.currentTimeMillis() - t) + " ms");
    }

}

/*
 * Specializes the scanner for video files. A file is loaded only when its extension is in
 * videoExtensions, and load drops null or error results from VideoUtils. toFileList puts .m3u8
 * files first in each listing. onFileLoaded then blacklists the same path without its extension,
 * so shouldSkipDir refuses that directory when the walk reaches it, as it does hidden directories.
 */
package filescan;

import android.text.TextUtils;

import com.torveren.videoconvert.bean.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.FileUtils;
import app.util.VideoUtils;

import logging.Logger;

public class VideoFileScanner extends FileScanner<Video> {

    /**
     * Compared case-insensitively in shouldSkipFile.
     */
    private static final String[] videoExtensions = new String[]{"m3u8", "mov", "mp4", "mpeg", "mpg", "3gp", "wmv", "asf", "rm", "swf", "rmvb", "f4v", "flv", "mkv", "avi", "m4v"};
    /**
     * Holds absolute paths that shouldSkipDir matches exactly; entries build up across scans,
     * because nothing in this class removes them.
     */
    protected CopyOnWriteArrayList<String> blackListDirs = new CopyOnWriteArrayList<>();

    @Override
    public boolean shouldSkipDir(File dir) {
        String dirName = dir.getName();
        if (dirName.startsWith(".")) {
            Logger.debug("BaseFileScan", "skip dir for hidden dir:" + dir.getAbsolutePath());
            return true;
        }
        String absolutePath = dir.getAbsolutePath();
        if (blackListDirs.contains(absolutePath)) {
            Logger.debug("BaseFileScan", "skip dir for black m3u8 dir:" + dir.getAbsolutePath());
            return true;
        }
        return false;
    }

    @Override
    public void onFileLoaded(File file) {
        if (file == null) return;
        String path = file.getAbsolutePath();
        if (TextUtils.isEmpty(path)) return;
        if (path.toLowerCase().endsWith(".m3u8")) {
            // 去掉扩展名，得到与m3u8同名的目录
            path = path.substring(0, path.length() - ".m3u8".length());
            blackListDirs.add(path);
        }
    }

    @Override
    public boolean shouldSkipFile(File file) {
        boolean skip = true;
        String ext = FileUtils.getFileExtension(file.getName());
        for (String validExt : videoExtensions) {
            if (validExt.equalsIgnoreCase(ext)) {
                skip = false;
                break;
            }
        }
        return skip;
    }

    @Override
    public List<File> toFileList(File[] files) {
        List<File> finalFiles = new ArrayList<>();
        for (File file : files) {
            if (file.getName().toLowerCase().endsWith(".m3u8")) {
                // Inserting at index 0 also reverses the m3u8 files among themselves: [a.mp4,
                // b.m3u8, c.m3u8] becomes [c.m3u8, b.m3u8, a.mp4].
                finalFiles.add(0, file); //将m3u8的优先级提前
            } else {
                finalFiles.add(file);
            }
        }
        return finalFiles;
    }

    @Override
    public Video load(File file) {
        Video video = loadVideo(file);
        // An empty file gives no video (createVideo returns null).
        if (video == null) {
            return null;
        }
        if (video.isError()) {
            Logger.error("BaseFileScan", "find error m3u8,filepath:" + file.getAbsolutePath() + ">>error:" + video.errorMessage);
            return null;
        }
        return video;
    }

    /**
     * Public and overridable, so the parsing step can change while load still filters out null and
     * error results.
     */
    public Video loadVideo(File file) {
        return VideoUtils.createParsedVideo(file);
    }
}

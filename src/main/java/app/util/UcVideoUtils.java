/*
 * Resolves playlist segment URIs to files under a video's directory, and tells whether a segment
 * URI points into a local "_contents" folder.
 */
package app.util;

import android.text.TextUtils;

import com.torveren.videoconvert.bean.Video;

import java.io.File;

import logging.Logger;

public class UcVideoUtils {

    /**
     * 获取UC分段的绝对路径
     */
    public static String getSegmentFilePath(Video video, String targetUri) {
        String relativePath = FileUtils.getRelativePath(targetUri);
        if (relativePath.startsWith("/")) {
            return video.getDirPath() + relativePath;
        } else {
            return video.getDirPath() + File.separator + relativePath;
        }
    }


    /**
     * 是否是读取本地视频
     */
    public static boolean isLocalSegment(String path) {
        if (TextUtils.isEmpty(path)) return false;
        // The checks ignore case, and both the file: scheme and a contents-folder marker are
        // required. The non-short-circuit & evaluates both sides but gives the same result as &&.
        boolean startWithFileFlag = path.toLowerCase().startsWith("file:");
        boolean containsM3u8Content = path.toLowerCase().contains("m3u8_contents");
        boolean containsMp4Content = path.toLowerCase().contains("mp4_contents");
        boolean containLocalContentFlag = containsM3u8Content || containsMp4Content;
        Logger.d("UcVideoUtils", path + ">>startWithFileFlag：" + startWithFileFlag);
        Logger.d("UcVideoUtils", path + ">>containsM3u8Content：" + containsM3u8Content);
        Logger.d("UcVideoUtils", path + ">>containsMp4Content：" + containsMp4Content);
        return startWithFileFlag & containLocalContentFlag;
    }
}

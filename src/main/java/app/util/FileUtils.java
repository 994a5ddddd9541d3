/*
 * Path-string helpers and line-based rewriting of HLS playlists stored on local disk.
 * rewriteKeyLine and rewriteKeyLineAsTxt read a playlist with readLines and replace its first
 * #EXT-X-KEY line. rewriteKeyLine builds the new line with reconstructKeyLine, which makes the key
 * URI a relative .txt path through getRelativeTxtPath. Both then write all lines back through
 * writeLines, which hands the joined text to TextFileWriter. Key paths are derived from a video's
 * absPath with ".m3u8" removed, so a playlist's key sits in a folder named after it.
 */
package app.util;

import android.text.TextUtils;

import com.selnonia.toolkit.utils.IoUtils;
import com.torveren.videoconvert.bean.Video;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import app.io.TextFileWriter;

public class FileUtils {

    public static boolean isReadableFile(String filepath) {
        // A null path, a missing file and an unreadable file all give false.
        if (filepath == null) {
            return false;
        }
        File file = new File(filepath);
        if (file.exists()) {
            return file.canRead();
        }
        return false;
    }

    public static void deleteM3u8Dir(File file) {
        File[] files = file.listFiles();
        for (File f : files) {
            f.delete();
        }
        // File.delete removes a directory only when it is empty, so the logged result is false if
        // any child could not be deleted; the result is only logged, not returned.
        boolean result = file.delete();
        Logger.d("FileUtils", "delete m3u8 dir>>" + file.getAbsolutePath() + ">>result:" + result);
    }

    public static String getFileName(String filePath) {
        String filename = filePath;
        // For example "/a/b/c.mp4" gives "c.mp4". A path without "/" is returned unchanged, and a
        // trailing "/" gives "".
        int index = filePath.lastIndexOf("/");
        if (index != -1) {
            filename = filePath.substring(index + 1);
        }
        return filename;
    }

    public static String removeExtension(String filename) {
        String name = filename;
        // Only the last dot counts: "clip.v1.m3u8" gives "clip.v1", ".hidden" gives "", and a name
        // without a dot is returned unchanged.
        int index=filename.lastIndexOf(".");
        if(index!=-1){
            name=filename.substring(0,index);
        }
        return name;
    }


    public static String getParentDirPath(String tempPath) {
        // Null or empty input is returned as is. A path without a separator gives "", and "/a/b"
        // gives "/a".
        if (TextUtils.isEmpty(tempPath)) return tempPath;
        int index = tempPath.lastIndexOf(File.separator);
        if (index == -1) {
            return "";
        }
        return tempPath.substring(0, index);
    }

    public static String getTempVideoPath(Video video) {
        String videoName = video.name;
        // The temp file sits beside the video in its dirPath, with "temp_" prefixed to the name.
        return video.dirPath + File.separator + "temp_" + videoName;
    }

    public static String getKeyFilePath(Video video) {
        // For example, absPath "/d/a.m3u8" gives "/d/a/key.key". String.replace removes every
        // ".m3u8" in the path, not only a trailing one.
        return video.absPath.replace(".m3u8", "") + File.separator + "key.key";
    }
    public static String getKeyTxtPath(Video video) {
        return video.absPath.replace(".m3u8", "") + File.separator + "key.txt";
    }

    private static String getRelativeTxtPath(String path) {
        if (TextUtils.isEmpty(path)) return "";
        Logger.d("FileUtils", "getRelativePathFromAbsolutePath,inputline:" + path);
        String line = "";
        // The result keeps the last two path segments and drops the final character, which is the
        // closing quote of a quoted URI value.
        int lastIndex = path.lastIndexOf("/");
        if (lastIndex != -1) {
            String tempPath = path.substring(0, lastIndex);
            lastIndex = tempPath.lastIndexOf("/");
            if (lastIndex != -1) {
                line = path.substring(lastIndex + 1, path.length() - 1);
                line = line.replace(".key", ".txt");
            }
        }
        Logger.d("FileUtils", "getRelativePathFromAbsolutePath,outputLine:" + line);
        return line;
    }

    /**
     * Like getRelativeTxtPath without the .key rename, for unquoted segment lines: the last two
     * segments, "file:///x/a.m3u8_contents/0.ts" gives "a.m3u8_contents/0.ts".
     */
    public static String getRelativePath(String path) {
        if (TextUtils.isEmpty(path)) return "";
        Logger.d("FileUtils", "getRelativePathFromAbsolutePath,inputline:" + path);
        // With fewer than two slashes the result is empty; for example "a/0.ts" gives "".
        String line = "";
        int lastIndex = path.lastIndexOf("/");
        if (lastIndex != -1) {
            String tempPath = path.substring(0, lastIndex);
            lastIndex = tempPath.lastIndexOf("/");
            if (lastIndex != -1) {
                line = path.substring(lastIndex + 1);
            }
        }
        Logger.d("FileUtils", "getRelativePathFromAbsolutePath,outputLine:" + line);
        return line;
    }

    public static String getFileExtension(String filePath) {
        String extension = filePath;
        // A path without a dot is returned whole, so "README" gives "README" rather than "". The
        // last dot may also lie in a folder name: "/d.x/file" gives "x/file".
        int index = filePath.lastIndexOf(".");
        if (index != -1) {
            extension = filePath.substring(index + 1);
        }
        return extension;
    }

    /**
     * key.key改写为key.txt
     */
    public static void rewriteKeyLineAsTxt(String inputPath, String outputPath) {
        List<String> lines = readLines(inputPath);
        String targetLine = "";
        int index = 0;
        for (String line : lines) {
            if (line.trim().startsWith("#EXT-X-KEY:")) {
                targetLine = line;
                // Every ".key" in the line changes, so URI="key.key" becomes URI="key.txt".
                targetLine=targetLine.replace(".key",".txt");
                break;
            }
            index++;
        }
        // Without a key line, an empty list from a failed read included, nothing is written.
        // Removing and re-adding at the same index keeps line order.
        if (index == lines.size()) {
            return;
        }
        lines.remove(index);
        lines.add(index, targetLine);
        // outputPath may equal inputPath, because readLines has finished reading before anything
        // is written.
        writeLines(outputPath, lines);
    }

    /**
     * Rewrites the URI in the first #EXT-X-KEY line to a relative .txt path via
     * reconstructKeyLine. Like rewriteKeyLineAsTxt, it writes nothing without a key line.
     */
    public static void rewriteKeyLine(String inputPath, String outputPath) {
        List<String> lines = readLines(inputPath);
        String targetLine = "";
        int index = 0;
        for (String line : lines) {
            if (line.trim().startsWith("#EXT-X-KEY:")) {
                Logger.d("FileUtils", "line:" + line);
                targetLine = line;
                // Only the first key line is rewritten; any later #EXT-X-KEY lines are written
                // back unchanged.
                targetLine = reconstructKeyLine(targetLine);
                break;
            }
            index++;
        }
        if (index == lines.size()) {
            return;
        }
        lines.remove(index);
        lines.add(index, targetLine);
        writeLines(outputPath, lines);
    }

    /**
     * Returns lines without terminators, using the platform default charset. Any error is only
     * printed, and the caller then gets an empty list rather than a part of the file.
     */
    public static List<String> readLines(String inputPath) {
        BufferedReader bufferedReader = null;
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        List<String> lines = new ArrayList<>();
        try {
            fileInputStream = new FileInputStream(new File(inputPath));
            inputStreamReader = new InputStreamReader(fileInputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            lines.clear();
        } finally {
            try {
                // Closing the BufferedReader also closes the reader and stream it wraps, so the
                // two later close calls act on streams that are already closed.
                if (bufferedReader != null) bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fileInputStream != null) fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (inputStreamReader != null) inputStreamReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return lines;
    }

    /**
     * Rebuilds a key line from its first three comma-separated attributes: method, URI and IV. Any
     * further attributes are dropped, and a line with fewer than two attributes yields "".
     */
    private static String reconstructKeyLine(String line) {
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(line)) return "";
        Logger.d("FileUtils", "reconstructLine,inputline:" + line);
        line = line.replace("#EXT-X-KEY:", "").trim();
        String[] parts = line.split(",");
        if (parts.length >= 2) {
            String meta = parts[0].trim();
            String key = parts[1].trim();
            String[] keyArr = key.split("=");
            if (keyArr.length >= 2) {
                // Continuing that example, the quoted value goes through getRelativeTxtPath and
                // comes back re-quoted as URI="a/key.txt".
                key = keyArr[0] + "=\"" + FileUtils.getRelativeTxtPath(keyArr[1]) + "\"";
            }
            builder.append("#EXT-X-KEY:");
            builder.append(meta);
            builder.append(",");
            builder.append(key);
        }
        // A third part, usually the IV, is appended unchanged.
        if (parts.length >= 3) {
            String ivs = parts[2].trim();
            builder.append(",");
            builder.append(ivs);
        }
        String outputLine = builder.toString();
        Logger.d("FileUtils", "reconstructLine,outputLine:" + outputLine);
        return outputLine;
    }


    /**
     * Copies in 1024-byte chunks and flushes after each one. On an IOException the trace is
     * printed and whatever was written stays on disk. The caller's stream is always closed in
     * finally, so it cannot be reused afterwards.
     */
    public static void writeStreamToFile(String dstpath, InputStream inputStream) {
        FileOutputStream fos = null;
        try {
            byte[] buffer = new byte[1024];
            int count;
            try {
                fos = new FileOutputStream(dstpath);
                while (true) {
                    count = inputStream.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    fos.write(buffer, 0, count);
                    fos.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            IoUtils.close(inputStream);
            IoUtils.close(fos);
        }
    }

    public static void writeLines(String outputPath, List<String> lines) {
        StringBuilder builder=new StringBuilder();
        for(String line:lines){
            builder.append(line);
            builder.append("\n");
        }

        // The trailing newline is dropped, so ["a","b"] is written as "a\nb", and an empty list
        // writes "".
        if(builder.length()>=1){
            builder.deleteCharAt(builder.length()-1);
        }
        TextFileWriter.write(builder.toString(),outputPath);
    }
}

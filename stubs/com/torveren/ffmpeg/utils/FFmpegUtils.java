package com.torveren.ffmpeg.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the maker's ffmpeg library: builds command lines for the system `ffmpeg` program
 * (run by FFmpegHandler). Each array is the whole command line, starting with "ffmpeg".
 */
public class FFmpegUtils {

    /**
     * Local playlist (local segments, optional local AES-128 key file of any name) to mp4 by
     * stream copy. The mp4 muxer puts in the ADTS-to-ASC filter for AAC itself, so no -bsf:a is
     * given (forcing it fails on playlists with MP3 audio).
     */
    public static String[] transformM3u8ToMp4(String in, String out) {
        return new String[]{"ffmpeg", "-y",
                "-allowed_extensions", "ALL",
                "-protocol_whitelist", "file,crypto,data",
                "-i", in,
                "-c", "copy",
                out};
    }

    /**
     * Re-encodes into the container named by out's extension, with ffmpeg's default codecs for it
     * except where those fail or look poor: MPEG-1 (the .mpg default) takes only a few frame
     * rates, so .mpg uses MPEG-2; swf takes only 44.1/22.05/11.025 kHz audio; the older codecs
     * (mpeg4, msmpeg4, flv1, mpeg2) get a fixed quality instead of their 200 kb/s default.
     */
    public static String[] transform(String in, String out) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-i", in));
        String extension = "";
        int dot = out.lastIndexOf('.');
        if (dot >= 0) {
            extension = out.substring(dot + 1).toLowerCase();
        }
        switch (extension) {
            case "mpg":
                cmd.addAll(Arrays.asList("-c:v", "mpeg2video", "-q:v", "3"));
                break;
            case "swf":
                cmd.addAll(Arrays.asList("-q:v", "3", "-ar", "44100"));
                break;
            case "avi":
            case "wmv":
            case "flv":
            case "vob":
                cmd.addAll(Arrays.asList("-q:v", "3"));
                break;
            default:
                // mp4, mov, m4v, f4v, mkv (H.264 + AAC/Vorbis) and gif work with the defaults.
                break;
        }
        cmd.add(out);
        return cmd.toArray(new String[0]);
    }
}

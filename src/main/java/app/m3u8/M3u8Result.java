package app.m3u8;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What M3u8Parser read from a local playlist. Valid when errorCode is empty.
 */
public class M3u8Result {

    /**
     * The file does not start with #EXTM3U.
     */
    public static final String ERROR_M3U8_NOT_M3U8 = "ERROR_M3U8_NOT_M3U8";
    /**
     * The playlist lists no segment.
     */
    public static final String ERROR_M3U8_NO_SEGMENT = "ERROR_M3U8_NO_SEGMENT";

    /**
     * Null when the playlist has no #EXT-X-KEY tag.
     */
    public KeyInfo keyInfo;
    /**
     * Segment lines as written (the non-blank lines not starting with #).
     */
    public List<String> tsList = new ArrayList<>();
    /**
     * The #EXT-X-VERSION value, or null when absent.
     */
    public String version;
    public String errorCode = "";

    public boolean isValid() {
        return TextUtils.isEmpty(errorCode);
    }
}

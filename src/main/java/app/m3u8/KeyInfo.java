package app.m3u8;

import com.torveren.videoconvert.parser.bean.KeyType;

/**
 * The playlist's #EXT-X-KEY tag.
 */
public class KeyInfo {
    public KeyType keyType;
    /**
     * The METHOD attribute as written, e.g. "AES-128".
     */
    public String method;
}

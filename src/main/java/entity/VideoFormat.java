/*
 * Plain holder for one format choice; the constructor sets both public fields once and callers
 * read them directly.
 */
package entity;

/**
 * One target format offered by the format dialog: its file extension and the row icon.
 */
public class VideoFormat {
    public String format;
    public int iconRes;

    public VideoFormat(String format, int iconRes) {
        this.format = format;
        this.iconRes = iconRes;
    }
}

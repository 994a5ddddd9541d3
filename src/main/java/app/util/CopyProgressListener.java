package app.util;

/**
 * Reports how many files a copy has done so far.
 */
public interface CopyProgressListener {
    void onProgress(int copied);
}

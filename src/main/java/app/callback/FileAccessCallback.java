package app.callback;

/**
 * Called once access to the needed files is granted.
 */
public interface FileAccessCallback {
    void onGranted();
}

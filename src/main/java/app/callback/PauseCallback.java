/*
 * Callback contract with a single no-argument method that signals a pause.
 */
package app.callback;

public interface PauseCallback {
    void onPause();
}

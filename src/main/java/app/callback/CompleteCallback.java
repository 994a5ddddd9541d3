/*
 * Callback contract with a single no-argument method that signals completion.
 */
package app.callback;

public interface CompleteCallback {
    void onComplete();
}

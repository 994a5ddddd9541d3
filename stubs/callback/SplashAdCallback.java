package callback;

/**
 * Stand-in for the ad SDK's splash callback type.
 */
public interface SplashAdCallback {
    void onSplashFinished(long delayMillis);
}

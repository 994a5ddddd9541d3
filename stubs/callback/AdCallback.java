package callback;

/**
 * Stand-in for the ad SDK's callback type; callers only pass it around.
 */
public interface AdCallback {
}

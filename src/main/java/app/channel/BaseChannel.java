package app.channel;

/**
 * Marker super-interface of Channel.
 */
public interface BaseChannel {
}

package com.selnonia.toolkit.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the maker's toolkit IoUtils: closes a stream, ignoring null and close errors.
 */
public class IoUtils {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}

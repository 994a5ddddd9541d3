/*
 * Constructing one creates the class-wide cache map only if cacheEnabled is set and no map exists
 * yet; the flag starts false.
 */
package com.selnonia.toolkit.utils;

import java.util.HashMap;
import java.util.Map;

public class ParamBuilder {

    private boolean cacheEnabled = false;
    private static Map<String, Object> cache;

    public ParamBuilder(int initBufferSize, String threadName) {
        new StringBuilder(initBufferSize);
        if (cacheEnabled) {
            if (cache == null) {
                cache = new HashMap<String, Object>();
            }
        }
    }
}

package com.norlerio.measure.sdk.core.util;

public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * The current time in milliseconds.
     */
    public static double now() {
        return System.currentTimeMillis();
    }
}

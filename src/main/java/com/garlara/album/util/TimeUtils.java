/*
 * Formats durations with a fixed locale, so the digits do not change with the device language.
 */
package com.garlara.album.util;

import java.util.Locale;

public class TimeUtils {

    /**
     * Formats a duration in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long duration) {
        // The division truncates: 3,725,000 ms is 3725 s, which gives 1:02:05, and 999 ms gives
        // 0:00.
        long seconds = duration / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}

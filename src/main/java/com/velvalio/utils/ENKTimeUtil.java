/*
 * Formats times and durations as zero-padded "mm:ss"-style strings.
 */
package com.velvalio.utils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ENKTimeUtil {

    /**
     * Pads each part to two digits, so (7, 5) gives "07:05". Values of 100 or more are printed in
     * full.
     */
    public static String formatHourMinute(int hour, int minute) {
        StringBuilder sb = new StringBuilder(5);
        if (hour < 10) sb.append(0);
        sb.append(hour).append(":");
        if (minute < 10) sb.append(0);
        sb.append(minute);
        return sb.toString();
    }

    /**
     * duration is in seconds, so 125 gives "02:05". Minutes are not wrapped into hours, so 6000
     * gives "100:00".
     */
    public static String formatDuration(long duration) {
        long minutes = TimeUnit.SECONDS.toMinutes(duration);
        long seconds = TimeUnit.SECONDS.toSeconds(duration) % 60;
        return String.format(Locale.ENGLISH,"%02d:%02d", minutes, seconds);
    }
}

/*
 * Picks one of seven wordings by comparing the elapsed milliseconds with fixed thresholds from
 * smallest to largest, so the first range that fits wins. Counts come from integer division and
 * are rounded down; ctx is not read.
 */
package com.nortalia.terminer.termin;

import android.content.Context;

/**
 * Turns a time in milliseconds into a short text of how long ago it was, such as "5 minutes ago".
 */
public class TimeAgo {

    /**
     * All values are in milliseconds: a minute is 60,000, an hour 3,600,000 and a day 86,400,000.
     */
    private static final long MINUTE_MILLIS = 60 * 1000;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long time, Context ctx) {
        // A time a little ahead of this clock counts as now.
        long diff = Math.max(0, System.currentTimeMillis() - time);

        // The ranges are: under 1 minute, 1 to 2 minutes, 2 to 50 minutes, 50 to 90 minutes, 90
        // minutes to 24 hours, 24 to 48 hours, then whole days.
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            // For example, 130,000 ms / 60,000 gives 2, so "2 minutes ago"; 49 minutes 59 seconds
            // still gives "49 minutes ago".
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            // For example, 5.5 hours is 19,800,000 ms / 3,600,000, which gives 5, so "5 hours
            // ago".
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            // For example, 3 days and 20 hours divides to 3, so "3 days ago"; there is no upper
            // limit.
            return diff / DAY_MILLIS + " days ago";
        }
    }
}

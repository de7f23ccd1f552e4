/*
 * Formatting helpers for playback UI: they turn durations in seconds into clock strings and dates
 * into compact report timestamps, and check a URL for the course-detail path.
 */
package com.dralania.liveback.ui.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoUtils {

    private static final String Tag = VideoUtils.class.getSimpleName();

    /**
     * Splits the absolute value and restores the sign as a "- " prefix. For example, 3725 gives 1
     * hour, leaving 125 seconds, which is 2 minutes 5 seconds, so the result is "01:02:05".
     */
    public static String formatDuration(int duration) {
        int _duration = Math.abs(duration);

        int hour = _duration / 3600;
        int temp = _duration % 3600;
        int minutes = temp / 60;
        int seconds = temp % 60 % 60;

        String res = String.format("%02d:%02d:%02d", hour, minutes, seconds);
        if (duration < 0) {
            res = "- " + res;
        }
        return res;
    }

    /**
     * When hasHour is false, hours fold into the minutes field: 3725 gives "62:05", and -125 gives
     * "- 02:05".
     */
    public static String formatDuration(int duration, boolean hasHour) {

        int _duration = Math.abs(duration);

        int hour = _duration / 3600;
        int temp = _duration % 3600;
        int minutes = temp / 60;
        int seconds = temp % 60 % 60;

        String res = hasHour
                ? String.format("%02d:%02d:%02d", hour, minutes, seconds)
                : String.format("%02d:%02d", hour * 60 + minutes, seconds);
        if (duration < 0) {
            res = "- " + res;
        }
        return res;
    }

    public static String formatReportTime(Date time) {
        // A new formatter on each call means no formatter state is shared between threads. The
        // result is 14 digits in the default time zone.
        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
        return sd.format(time);
    }

    public static boolean isStartNativeVideoCourseDetail(String url) {
        // True when the path text appears anywhere in url; a null url throws NullPointerException.
        return url.indexOf("/video_course/getcourseshowdetail") > -1;
    }

}

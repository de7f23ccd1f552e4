/*
 * Converts between formatted date strings, millisecond differences and clock-style text, and tests
 * where a moment falls within a time range. Parse failures are printed and turned into null, 0 or
 * false rather than thrown to the caller.
 */
package com.baijiahulian.live.ui.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static Date formatTimeSec(String time) {
        // Parses to minute precision ("yyyy-MM-dd HH:mm"), unlike the second-precision pattern in
        // getTimeDifference.
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = myFmt.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static long getTimeDifference(String EndDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long endTime = formatter.parse(EndDate).getTime();
            long nowTime = new Date().getTime();
            // Positive while the end time is still ahead of now, negative once it has passed.
            return endTime - nowTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long getTimeDifference(String startDate, String endDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long endTime = formatter.parse(endDate).getTime();
            long startTime = formatter.parse(startDate).getTime();
            return endTime - startTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Takes seconds. For example, 3725 gives hour 1, minute 2 and second 5, so the result is
     * "01:02:05", or "02:05" when the hour is not displayed. A negative time gets a "- " prefix.
     */
    public static String sec2Time(long time, boolean displayHour) {
        long hour = time / 3600;
        long minute = time % 3600 / 60;
        long second = time % 3600 % 60 % 60;
        String ret = "";
        if (!displayHour) {
            ret = String.format("%02d:%02d", minute, second);
        } else {
            ret = String.format("%02d:%02d:%02d", hour, minute, second);
        }
        return time < 0 ? ("- " + ret) : ret;
    }

    /**
     * Minutes are not wrapped at 60, so 3725 seconds gives "62:05".
     */
    public static String sec2Time(long time) {
        long minute = time / 60;
        long second = time % 60;
        String ret = String.format("%02d:%02d", minute, second);
        return time < 0 ? ("- " + ret) : ret;
    }

    // 判断nowTime是否在(beginTime, endTime)区间内
    public static boolean belongCalendar(Date nowTime, Date beginTime, Date endTime) {
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);

        Calendar begin = Calendar.getInstance();
        begin.setTime(beginTime);

        Calendar end = Calendar.getInstance();
        end.setTime(endTime);

        // Both ends are exclusive: a time equal to begin or to end returns false.
        if (date.after(begin) && date.before(end)) {
            return true;
        } else {
            return false;
        }
    }

    private static long getCenterTime(String start, String end) {
        // Averages the two parsed times. An unparseable string makes formatTimeSec return null and
        // this call throw, which preSufCalendar catches and turns into false.
        return (formatTimeSec(start).getTime() + formatTimeSec(end).getTime()) / 2;
    }

    // 当前时间已到达或超过start与end的中点，返回true；否则返回false
    public static boolean preSufCalendar(String start, String end) {
        try {
            Date nowTime = new Date();
            long centerTime = getCenterTime(start, end);
            if (nowTime.getTime() >= centerTime)
                return true;
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}

/*
 * Formats a millisecond epoch timestamp held as a string, using the default time zone.
 */
package com.valravia.weishi.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {


    //将毫秒时间戳转为字符串
    public static String timeStamp2Date(String timeStamp, String format) {
        // Null, empty or the literal text "null" give an empty string; any other non-numeric text
        // makes Long.valueOf throw NumberFormatException.
        if (timeStamp == null || timeStamp.isEmpty() || timeStamp.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(Long.valueOf(timeStamp)));
    }
}

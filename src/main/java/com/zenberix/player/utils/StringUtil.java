/*
 * Formats a count of seconds as Chinese duration text and offers null-or-blank checks and
 * substring helpers. When a marker is absent, the helpers return the input, an empty string or a
 * slice rather than throwing.
 */
package com.zenberix.player.utils;

import java.nio.charset.Charset;

/**
 * <p>字符串工具类</p>
 */
public class StringUtil {
    /**
     * 秒数转时长字符串
     *
     * @param time 秒数
     */
    public static String getDuration(int time) {
        // Example: 3725 gives hour 1, remain 125, minute 2 and seconds 5, so "1小时2分5秒". Zero parts
        // are skipped, so 3600 gives "1小时" and 0 gives an empty string.
        int hour = time / 3600;
        int remain = time % 3600;
        int minute = remain / 60;
        int seconds = remain % 60;
        StringBuilder sb = new StringBuilder();
        if (hour > 0) sb.append(hour).append("小时");
        if (minute > 0) sb.append(minute).append("分");
        if (seconds > 0) sb.append(seconds).append("秒");
        return sb.toString();
    }

    /**
     * 判断String是否为null或无意义字符
     *
     * @param str 字符串对象
     * @return 是：true
     */
    public static boolean isNull(String str) {
        // Because of trim, whitespace-only strings count as null.
        return null == str || str.trim().equals("");
    }


    public static boolean isEmpty(String str) {
        return null == str || str.trim().equals("");
    }


    public static boolean isNotEmpty(String value) {
        return value != null && !value.trim().equals("");
    }

    /**
     * 将字符串转换成byte[]
     *
     * @param input   字符串对象
     * @param charset 编码格式
     * @return byte数组
     */
    private static byte[] getBytes(String input, Charset charset) {
        if (input == null) {
            return null;
        } else {
            return input.getBytes(charset);
        }
    }


    /**
     * 获取字符串中特定字符后面子串
     *
     * @param str        原始字符串
     * @param searchChar 特定字符串
     * @return 原始字符串中特定字符后面子串
     */
    public static String substringAfterLast(final String str, final String searchChar) {
        // 字符串为空时原样返回
        if (isEmpty(str)) return str;
        // 特定字符串为空返回空字符串
        if (isEmpty(searchChar)) return "";
        // 查找对应的索引，srarch到str尾部
        final int pos = str.lastIndexOf(searchChar);
        // 没有找到也返回空字符串
        if (pos == -1) {
            return "";
        }
        // A match at the very end leaves nothing after it, as in ("a/b/", "/"); otherwise
        // ("a/b/c", "/") finds pos 3 and returns "c".
        if (pos == (str.length() - searchChar.length())) {
            return "";
        }
        // Since isEmpty trims, a whitespace-only searchChar never gets here and returns an empty
        // string earlier.
        return str.substring(pos + searchChar.length());
    }

    /**
     * 从源字符串中截取头尾之间的字符串
     *
     * @param src   源字符串
     * @param start 头字符
     * @param end   尾字符
     * @return 返回结果
     */
    public static String subString(String src, String start, String end) {
        if (src == null || src.equals("")) return src;
        int iBegin = 0;
        int eBegin = src.length();
        if (start != null && !start.equals("")) {
            // A missing start marker leaves the slice starting at 0; for ("key=[val]", "[", "]")
            // iBegin is 5.
            if (src.indexOf(start) == -1)
                iBegin = 0;
            else iBegin = src.indexOf(start) + start.length();
        }
        if (end != null && !end.equals("")) {
            // The end marker is searched from iBegin, so one before the start is ignored; the
            // example gives eBegin 8 and "val", and a missing end runs to the string's end.
            if (src.indexOf(end, iBegin) == -1)
                eBegin = src.length();
            else eBegin = src.indexOf(end, iBegin);
        }
        return src.substring(iBegin, eBegin);
    }

}

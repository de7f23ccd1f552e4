/*
 * Null-safe emptiness check: null and "" count as empty, but a blank " " does not.
 */
package com.baijiahulian.common.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}

/*
 * Small helpers. checkNotNull throws a NullPointerException with no message when given null.
 */
package com.baijiahulian.android.base.utils;

/**
 * 工具类
 */

public class Utils {

    /**
     * 判断一个对象是否为空，空则抛出异常
     *
     * @param nullobj 待判断的对象
     */
    public static void checkNotNull(Object nullobj) {
        if (null == nullobj) {
            throw new NullPointerException();
        }
    }
}

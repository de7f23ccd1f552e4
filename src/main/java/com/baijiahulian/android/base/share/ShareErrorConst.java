/*
 * Result codes carried in ErrorModel for share outcomes; zero means success.
 */
package com.baijiahulian.android.base.share;

public class ShareErrorConst {
    public static final long ERROR_CODE_FAIL = 1012020002l;
    public static final long ERROR_CODE_SUCCESS = 0l;
    public static final long ERROR_CODE_CANCEL = 1012020009l;
}

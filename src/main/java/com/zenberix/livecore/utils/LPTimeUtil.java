package com.zenberix.livecore.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LPTimeUtil {

    /**
     * A report index made from the time, e.g. 20261217015930123.
     */
    public static String fromIndex(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(date);
    }
}

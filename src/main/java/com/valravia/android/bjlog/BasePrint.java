/*
 * Forwards each chunk to the android.util.Log method that matches the level number, and prints
 * nothing for other numbers.
 */
package com.valravia.android.bjlog;

import android.util.Log;

/**
 * Prints a message at a level (1 verbose, 2 debug, 3 info, 4 warn, 5 error, 6 assert), in pieces
 * of at most 4000 characters, since logcat cuts longer lines.
 */
public class BasePrint {
    private static final int MAX_LENGTH = 4000;

    public static void printDefault(int type, String tag, String msg) {
        if (msg == null) {
            // A null message is printed as the text "null".
            msg = "null";
        }
        // The start == 0 clause lets an empty message still print one empty line. Example: a
        // 9000-character message prints as characters 0–3999, 4000–7999 and 8000–8999.
        for (int start = 0; start < msg.length() || start == 0; start += MAX_LENGTH) {
            String part = msg.substring(start, Math.min(msg.length(), start + MAX_LENGTH));
            printSub(type, tag, part);
            if (msg.length() == 0) {
                break;
            }
        }
    }

    private static void printSub(int type, String tag, String sub) {
        switch (type) {
            case 1:
                Log.v(tag, sub);
                break;
            case 2:
                Log.d(tag, sub);
                break;
            case 3:
                Log.i(tag, sub);
                break;
            case 4:
                Log.w(tag, sub);
                break;
            case 5:
                Log.e(tag, sub);
                break;
            case 6:
                Log.wtf(tag, sub);
                break;
            default:
                break;
        }
    }
}

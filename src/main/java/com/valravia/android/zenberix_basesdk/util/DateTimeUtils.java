/*
 * Formats a count of seconds as hours:minutes:seconds, with each part padded to at least two
 * digits.
 */
package com.valravia.android.zenberix_basesdk.util;

public class DateTimeUtils {

  public static String formatHMS(long seconds) {
    long h = seconds / 3600;
    long tempSeconds = seconds % 3600;
    long m = tempSeconds / 60;

    // Taking seconds modulo 60 directly gives the same value as the remainder of tempSeconds; 3725
    // yields h=1, m=2, s=5 and "01:02:05".
    long s = seconds % 60;

    StringBuilder timeBuffer = new StringBuilder();
    // Values above 9 print as is, so 360000 seconds gives "100:00:00".
    if (h > 9) {
      timeBuffer.append(h);
      timeBuffer.append(":");
    } else {
      timeBuffer.append("0");
      timeBuffer.append(h);
      timeBuffer.append(":");
    }

    if (m > 9) {
      timeBuffer.append(m);
      timeBuffer.append(":");
    } else {
      timeBuffer.append("0");
      timeBuffer.append(m);
      timeBuffer.append(":");
    }

    if (s > 9) {
      timeBuffer.append(s);
    } else {
      timeBuffer.append("0");
      timeBuffer.append(s);
    }

    return timeBuffer.toString();
  }
}

/*
 * Receives one error report as a map of string keys to string values.
 */
package com.ixtavan.dov.data.listener;

import java.util.HashMap;

public interface OnReportErrorListener {
    void onReportError(HashMap<String, String> reportInfo);
}

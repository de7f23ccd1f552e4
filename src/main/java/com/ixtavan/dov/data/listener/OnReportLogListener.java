/*
 * Declares no methods; it only names the report log listener type.
 */
package com.ixtavan.dov.data.listener;

public interface OnReportLogListener {
}

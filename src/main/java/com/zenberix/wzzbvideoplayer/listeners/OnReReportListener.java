/*
 * Empty interface that declares no methods, so implementing it requires nothing.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnReReportListener {

}

package com.ixtavan.dov.vod;

/**
 * Told the outcome of a host lookup: 0 when the url's host now has addresses, else an error.
 */
interface HostCallback {
    void onDemainResult(UrlInfo info, int ret);
}

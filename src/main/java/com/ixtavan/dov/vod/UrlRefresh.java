package com.ixtavan.dov.vod;

/**
 * Asked for fresh play URLs when the current ones are used up; returns 0 when a refresh has
 * started.
 */
public interface UrlRefresh {
    int refreshUrl(long key);
}

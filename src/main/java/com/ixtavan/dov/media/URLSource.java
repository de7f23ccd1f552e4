package com.ixtavan.dov.media;

/**
 * Gives the native player the url to open, and the next one to try after an error.
 */
public interface URLSource {
    URLInfo getCurUrl();

    URLInfo getNextUrl(int error, long extra);
}

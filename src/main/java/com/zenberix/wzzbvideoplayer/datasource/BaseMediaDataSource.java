/*
 * Shared base for data sources: it holds the total size, a static cache-hit flag that destroy
 * resets to true, and page arithmetic.
 */
package com.zenberix.wzzbvideoplayer.datasource;

public abstract class BaseMediaDataSource implements IDataSource {

    long totalSize;
    public static boolean isHitCache = true;

    @Override
    public void destroy() {
        isHitCache = true;
    }

    // pages are 256 KB
    int getPageForPosition(long position) {
        return (int) (position / 262144L);
    }

}

/*
 * Reports whether deleting cached files succeeded, or the exception the deletion failed with.
 */
package com.valravia.android.zenberix_download.listener;

public interface CacheFileDeleteListener {
    void deleteSuccess();

    void deleteFailed(Exception e);
}

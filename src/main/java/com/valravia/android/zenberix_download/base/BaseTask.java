package com.valravia.android.zenberix_download.base;

/**
 * A unit of download work that runs on the download threads.
 */
public abstract class BaseTask implements Runnable {
}

package com.valravia.plugins.download.util;

import java.io.Serializable;

/**
 * The monitor a loader waits on until its items arrive.
 */
public class DownloadLock implements Serializable {
}

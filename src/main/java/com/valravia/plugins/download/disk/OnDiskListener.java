/*
 * Reports how a disk operation ended: success, or failure with a message.
 */
package com.valravia.plugins.download.disk;

public interface OnDiskListener {
    void onSuccess();

    void onFailed(String message);
}

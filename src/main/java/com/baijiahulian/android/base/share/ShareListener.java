/*
 * Receives the platform and an ErrorModel whose code marks success, failure or cancel.
 */
package com.baijiahulian.android.base.share;

public interface ShareListener {
    void onShareResult(SharePlatform platform, ErrorModel error);
}

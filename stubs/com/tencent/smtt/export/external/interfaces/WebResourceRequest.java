// Stand-in for Tencent X5 (com.tencent.smtt, not served by the registry): the request of a failed
// load; hands on to android.webkit.WebResourceRequest.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();
}

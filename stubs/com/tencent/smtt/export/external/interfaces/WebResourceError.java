// Stand-in for Tencent X5 (com.tencent.smtt, not served by the registry): a failed page load;
// hands on to android.webkit.WebResourceError.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {
    int getErrorCode();

    CharSequence getDescription();
}

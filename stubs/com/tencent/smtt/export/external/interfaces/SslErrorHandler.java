// Stand-in for Tencent X5 (com.tencent.smtt, not served by the registry): answers an SSL error;
// hands on to android.webkit.SslErrorHandler.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void proceed();

    void cancel();
}

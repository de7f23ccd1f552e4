// Stand-in for Tencent X5 (com.tencent.smtt, not served by the registry): the SSL error of a page,
// as the X5 client callbacks receive it; hands on to android.net.http.SslError.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
    int getPrimaryError();

    String getUrl();
}

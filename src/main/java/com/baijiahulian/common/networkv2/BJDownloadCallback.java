package com.baijiahulian.common.networkv2;

import java.io.File;

/**
 * Result of a download call (BJNetRequestManager.newDownloadCall): progress while the body is
 * written, then the written file.
 */
public interface BJDownloadCallback {
    void onProgress(long progress, long total);

    void onDownloadFinish(BJResponse response, File file);

    void onFailure(HttpException exception);
}

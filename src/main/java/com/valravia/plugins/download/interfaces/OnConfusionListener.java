package com.valravia.plugins.download.interfaces;

/**
 * Transforms a downloaded buffer in place before it is written (the per-task byte masking).
 */
public interface OnConfusionListener {
    void onConfusion(String taskId, byte[] bytes);
}

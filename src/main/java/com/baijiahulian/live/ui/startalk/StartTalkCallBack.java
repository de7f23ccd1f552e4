package com.baijiahulian.live.ui.startalk;

/**
 * 开口说录音与绘制的回调
 */
public interface StartTalkCallBack {
    /**
     * @param flag true 有声音，false 声音太小
     */
    void setTextView(boolean flag);

    void inputByte(byte[] buffer);

    void report();
}

package com.zenberix.player.playback.dataloader;

/**
 * Gets the progress lines of entering a playback room ("正在下载信令文件", failures with their code).
 */
public interface OnEnterPBRoomMessageListener {
    void enterPBRoomMessage(String msg);
}

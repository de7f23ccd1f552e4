package com.baijiahulian.live.ui.chat;

/**
 * Told by {@link KeyboardHeightProvider} when the soft keyboard height changes (0 when it closes).
 */
public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int height);
}

package com.baijiahulian.live.ui.chat.emoji;

/**
 * Emoji page state of the message input: the index of the emoji list used last, which the input
 * opens on; the room sets it back to 0 on every entry.
 */
public class EmojiFragment {
    public static int lastUseList = 0;
}

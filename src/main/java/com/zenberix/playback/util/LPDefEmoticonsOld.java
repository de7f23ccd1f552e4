/*
 * Fills a static map from bracketed emoji codes to drawable resource names once, when the class is
 * loaded. A lookup by code, such as "[wx]", returns the name "gsx_emoji_smile". Any text that is
 * not one of the sixteen codes returns null.
 */
package com.zenberix.playback.util;

import java.util.HashMap;

/**
 * The old emoji codes a chat message may consist of, with the drawable each shows (see
 * com.dralania.emoji.EmojiLoader).
 */
public class LPDefEmoticonsOld {
    /**
     * Keys include the square brackets, so a lookup must pass them too: "wx" alone finds nothing.
     */
    public static final HashMap<String, String> sXhsEmoticonHashMap = new HashMap<>();

    static {
        sXhsEmoticonHashMap.put("[wx]", "gsx_emoji_smile");
        sXhsEmoticonHashMap.put("[hk]", "gsx_emoji_exhausted");
        sXhsEmoticonHashMap.put("[dy]", "gsx_emoji_proud");
        sXhsEmoticonHashMap.put("[pz]", "gsx_emoji_embarrassed");
        sXhsEmoticonHashMap.put("[hx]", "gsx_emoji_giggle");
        sXhsEmoticonHashMap.put("[dk]", "gsx_emoji_cry");
        sXhsEmoticonHashMap.put("[tp]", "gsx_emoji_naughty");
        sXhsEmoticonHashMap.put("[yw]", "gsx_emoji_doubt");
        sXhsEmoticonHashMap.put("[jy]", "gsx_emoji_surprise");
        sXhsEmoticonHashMap.put("[lh]", "gsx_emoji_powerful");
        sXhsEmoticonHashMap.put("[cb]", "gsx_emoji_worship");
        sXhsEmoticonHashMap.put("[fz]", "gsx_emoji_struggle");
        sXhsEmoticonHashMap.put("[yu]", "gsx_emoji_weighs");
        sXhsEmoticonHashMap.put("[se]", "gsx_emoji_appearance");
        sXhsEmoticonHashMap.put("[wy]", "gsx_emoji_speechless");
        sXhsEmoticonHashMap.put("[sh]", "gsx_emoji_heartstopper");
    }
}

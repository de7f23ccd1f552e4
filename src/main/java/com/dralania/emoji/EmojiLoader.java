/*
 * Maps bracketed emoji codes such as "[wx]" to drawable resource names, and looks those names up
 * as Android resource ids when they are needed. The table is filled once in a static initializer,
 * and putEmoji can add entries to it or override them. getEmojiResourceId returns 0 when the
 * context or the code is null or the code has no mapping.
 */
package com.dralania.emoji;

import android.content.Context;

import java.util.HashMap;

public class EmojiLoader {
	/**
	 * Keys are the exact bracketed text to match, including the brackets, and values are drawable
	 * names in the host package.
	 */
	private static final HashMap<String, String> emoticonHashMap = new HashMap<>();

	static {

		emoticonHashMap.put("[wx]", "gsx_emoji_smile");
		emoticonHashMap.put("[hk]", "gsx_emoji_exhausted");
		emoticonHashMap.put("[dy]", "gsx_emoji_proud");
		emoticonHashMap.put("[pz]", "gsx_emoji_embarrassed");
		emoticonHashMap.put("[hx]", "gsx_emoji_giggle");
		emoticonHashMap.put("[dk]", "gsx_emoji_cry");
		emoticonHashMap.put("[tp]", "gsx_emoji_naughty");
		emoticonHashMap.put("[yw]", "gsx_emoji_doubt");

		emoticonHashMap.put("[jy]", "gsx_emoji_surprise");
		emoticonHashMap.put("[lh]", "gsx_emoji_powerful");
		emoticonHashMap.put("[cb]", "gsx_emoji_worship");
		emoticonHashMap.put("[fz]", "gsx_emoji_struggle");
		emoticonHashMap.put("[yu]", "gsx_emoji_weighs");
		emoticonHashMap.put("[se]", "gsx_emoji_appearance");
		emoticonHashMap.put("[wy]", "gsx_emoji_speechless");
		emoticonHashMap.put("[sh]", "gsx_emoji_heartstopper");

	}

	/**
	 * 获取Emoji表情图id
	 */
	public static int getEmojiResourceId(Context pContext, String title) {
		if (pContext == null || title == null) {
			return 0;
		}
		String name = emoticonHashMap.get(title);
		if (name == null) {
			return 0;
		}

		// getIdentifier also returns 0 when no drawable with that name exists, so callers get 0
		// both for an unmapped code and for a mapped code whose image is absent.
		return pContext.getResources().getIdentifier(name, "drawable",
				pContext.getPackageName());
	}


	public static void putEmoji(String emojiText, String emojiName) {
		// A duplicate key replaces the earlier value, so a built-in code such as "[wx]" can be
		// pointed at a different drawable.
		emoticonHashMap.put(emojiText, emojiName);
	}


}

/*
 * Kinds of label image that a placeholder span can stand for.
 */
package com.zenberix.playback.chat.span;

public enum LabelType {
	PERSONALITY_LABEL, // 气泡小标签，如讲师，班委
	HIT_LABEL // 评论中的hit标签，如高级语文
}

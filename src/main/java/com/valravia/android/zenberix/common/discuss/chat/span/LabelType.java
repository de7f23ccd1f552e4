/*
 * Distinguishes two kinds of chat label: personality labels and hit labels.
 */
package com.valravia.android.zenberix.common.discuss.chat.span;

/**
 * 标签类型
 */

public enum LabelType {
    PERSONALITY_LABEL,
    HIT_LABEL
}

/*
 * Caps an edit field at mMax characters by trimming inserted text to the room that is left. When
 * no room remains, it shows an optional formatted toast.
 */
package com.valravia.android.zenberix_basesdk.util

import android.content.Context
import android.text.InputFilter
import android.text.Spanned

import com.baijiahulian.live.ui.flow.util.ext.toastCenter

class EditTextMaxLimitFilter(private val mContext: Context?, private val mMax: Int) : InputFilter {

    private var mHint: String? = null

    fun setHintText(hint: String?) : EditTextMaxLimitFilter {
        mHint = hint
        return this
    }

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Room left once the replaced range is removed: with max 10, a dest of 8 chars and 2 of
        // them replaced, this gives 10 - (8 - 2) = 4.
        val remain = mMax - (dest.length - (dend - dstart))
        if (remain <= 0) {
            showHint()
            return ""
        } else if (remain >= end - start) {
            return null //符合长度要求，不处理
        } else {
            // With 6 chars inserted from index 0 and remain 4, source[0,4) is kept; if source[3]
            // is a high surrogate, keep drops to 3.
            var keep = start + remain
            // 不截断代理对
            if (Character.isHighSurrogate(source[keep - 1])) {
                // When the only char that fits is a high surrogate, nothing is inserted.
                if (--keep == start) {
                    return ""
                }
            }
            return source.subSequence(start, keep)
        }
    }

    private fun showHint() {
        if (mHint?.isNotEmpty() == true) {
            // The hint is a format string that receives mMax, so "max %d" shows "max 10".
            mContext?.toastCenter(String.format(mHint!!, mMax))
        }
    }

    val max: Int
        get() = mMax
}

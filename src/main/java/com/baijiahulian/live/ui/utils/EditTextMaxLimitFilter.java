package com.baijiahulian.live.ui.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.valravia.android.zenberix_basesdk.util.UIToastUtil;

public class EditTextMaxLimitFilter implements InputFilter {

    private final int mMax;
    private String mHint;
    private Context mContext;

    public EditTextMaxLimitFilter(Context context, int max) {
        mMax = max;
        this.mContext = context;
    }

    public void setHintText(String hint) {
        mHint = hint;
    }

    /**
     * keep is the room left after the replaced range dstart..dend is removed. For example, max 10,
     * length 8, replacing 2 gives 4. With no room the input is rejected and a hint is shown. If
     * the whole source fits, null accepts it unchanged. Otherwise the source is truncated.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int keep = mMax - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            showHint();
            return "";
        } else if (keep >= end - start) {
            return null;
        } else {
            keep += start;
            // Never cut between the two halves of a surrogate pair. If that leaves nothing, insert
            // nothing.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    return "";
                }
            }
            return source.subSequence(start, keep);
        }
    }

    /**
     * mHint is a format string that receives mMax. Nothing is shown when it is empty.
     */
    private void showHint() {
        if (!TextUtils.isEmpty(mHint)) {
            String hint = String.format(mHint, mMax);
            UIToastUtil.showToast(mContext, hint);
        }
    }

    public int getMax() {
        return mMax;
    }
}

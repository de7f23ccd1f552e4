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
     * keep is the room left after the replaced range i2..i3 is removed. For example, max 10,
     * length 8, replacing 2 gives 4. With no room the input is rejected and a hint is shown. If
     * the whole source fits, null accepts it unchanged. Otherwise the source is truncated.
     */
    @Override
    public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
        int keep = mMax - (spanned.length() - (i3 - i2));
        if (keep <= 0) {
            showHint();
            return "";
        } else if (keep >= i1 - i) {
            return null;
        } else {
            keep += i;
            // Never cut between the two halves of a surrogate pair. If that leaves nothing, insert
            // nothing.
            if (Character.isHighSurrogate(charSequence.charAt(keep - 1))) {
                --keep;
                if (keep == i) {
                    return "";
                }
            }
            return charSequence.subSequence(i, keep);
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

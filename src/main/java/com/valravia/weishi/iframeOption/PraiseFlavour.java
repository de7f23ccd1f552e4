/*
 * Adds a single praise view to the Android content view of a context and removes it again. isAdded
 * is static, so once any instance has added a view, onEnter on every instance returns early until
 * some instance's onExit resets the flag. update does nothing.
 */
package com.valravia.weishi.iframeOption;

import android.content.Context;

import com.valravia.weishi.base.BasePraiseView;
import com.valravia.weishi.utils.InContentViewUtils;

import java.lang.ref.WeakReference;

public class PraiseFlavour extends BaseLiveFlavour {

    private static final int PRAISE_ARRIVE_CLASS = 1;
    private static final int PRAISE_ALL = 3;
    private static final int PRAISE_SECRET = 4;
    private static final int PRAISE_SECRET_ENCOURAGE = 5;

    private static final String KEY_PRAISE_TYPE = "praiseType";
    private static final String KEY_GROUP_ID = "groupId";
    private static final String KEY_VALUE = "value";
    private static final String KEY_PRAISE_NUMBER = "praiseNumber";

    private static final int PRAISE_TYPE_LIVING_FINISHED = 8;

    private BasePraiseView mPraiseView;

    private WeakReference<Context> mWeakContext;

    public static boolean isAdded;

    public PraiseFlavour(ILiveFlavourProxy proxy) {
        super(proxy);
    }

    @Override
    public void onEnter(Context context, LiveFlavourHolder holder) {
        if (isAdded) {
            return;
        }
        // Removes any view this instance still holds before a new one is built.
        onExit();
        if (context == null || holder == null) {
            return;
        }
        // Only a weak reference to the context is kept, so onExit can remove the view only while
        // that context is still alive.
        mWeakContext = new WeakReference<>(context);
        Context actualContext = mWeakContext.get();
        mPraiseView = new CenterCourseWarePraiseView.Builder(actualContext).build();
        InContentViewUtils.loadToAndroidContent(actualContext, mPraiseView);
        isAdded = true;
    }

    @Override
    public void update(LiveFlavourHolder holder) {
    }

    @Override
    public boolean onExit() {
        // Returns true when this instance had no view to remove and false after removing one; in
        // both cases the static flag is reset.
        if (mPraiseView == null) {
            isAdded = false;
            return true;
        }
        if (mWeakContext != null) {
            Context context = mWeakContext.get();
            if (context != null) {
                InContentViewUtils.removeFromContent(context, mPraiseView);
            }
        }
        mPraiseView = null;
        isAdded = false;
        return false;
    }
}

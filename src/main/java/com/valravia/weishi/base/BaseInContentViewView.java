/*
 * Builds a view that is inflated from a layout and placed into an activity's content, rather than
 * being an activity or fragment of its own. The constructor requires an Activity context and
 * inflates getLayoutId at once. performLayout then runs initView, setWidgetListener and initData
 * in that order. A headless BridgeFragment stored under BridgeFragment.TAG links the view to the
 * activity: addFragmentCallback registers this object with it, requestPermissions goes through it,
 * and removeViewFromContentView detaches the view, notifies the Callback and unregisters. The
 * BridgeFragment.Callback lifecycle and permission-result methods are left empty here for
 * subclasses to override.
 */
package com.valravia.weishi.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valravia.weishi.iframeOption.BridgeFragment;
import com.valravia.weishi.utils.InContentViewUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public abstract class BaseInContentViewView implements BridgeFragment.Callback {
    private View mLayoutView;
    protected Context mContext;
    protected Activity mActivity;
    /**
     * Views held weakly so that unEnableViews and enableViews can toggle them. Subclasses assign
     * it; once the array is collected, both methods do nothing.
     */
    protected WeakReference<View[]> mWeakUnEnableViews;
    /**
     * One of the ParentType values, stored for callers; nothing in this class reads it.
     */
    private int mParentType;
    protected Callback mCallback;

    /**
     * SOURCE retention means the annotation exists only at compile time; the constants are plain
     * ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ParentType {
        int ANDROID_CONTENT = 0;
        int LIVE_CONTENT = 1;
        int PLAYBACK_CONTENT = 2;
    }

    /**
     * Being package-private, this constructor can only be reached by subclasses in this package.
     * getLayoutId runs here, before subclass field initializers, so it must not depend on subclass
     * fields.
     */
    BaseInContentViewView(Context context) {
        if (!(context instanceof Activity)){
            throw new IllegalArgumentException("context must be activity");
        }
        mActivity = (Activity) context;
        this.mContext = context;
        mLayoutView = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
    }

    /**
     * Final so that the initView, setWidgetListener, initData order cannot be changed by
     * subclasses.
     */
    public final void performLayout(){
        initView();
        setWidgetListener();
        initData();
    }

    public View getLayoutView(){
        return mLayoutView;
    }

    public void setParentType(int parentType) {
        mParentType = parentType;
    }

    public int getParentType() {
        return mParentType;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Removes the view from the content first, then notifies the callback, then unregisters from
     * the bridge fragment if one exists.
     */
    protected void removeViewFromContentView(){
        InContentViewUtils.removeFromContent(mContext, this);
        if (mCallback != null) {
            mCallback.onRemoveFromContentView();
        }
        if (mActivity instanceof FragmentActivity){
            FragmentManager fragmentManager = ((FragmentActivity) mActivity).getSupportFragmentManager();
            if (fragmentManager != null){
                Fragment fragment = fragmentManager.findFragmentByTag(BridgeFragment.TAG);
                if (fragment instanceof BridgeFragment){
                    ((BridgeFragment) fragment).removeCallback(BaseInContentViewView.this);
                }
            }

        }
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setWidgetListener();

    protected abstract int getLayoutId();

    /**
     * commitNow adds the fragment synchronously, so a later call finds it by tag instead of
     * creating a second one. This view is registered whether the fragment was found or just
     * created.
     */
    protected final void addFragmentCallback() {
        if (mActivity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) mActivity).getSupportFragmentManager();
            if (fragmentManager != null) {
                Fragment fragment = fragmentManager.findFragmentByTag(BridgeFragment.TAG);
                if (fragment == null) {
                    fragment = new BridgeFragment();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    FragmentTransaction addTransaction = transaction.add(fragment, BridgeFragment.TAG);
                    VdsAgent.onFragmentTransactionAdd(transaction, fragment, BridgeFragment.TAG, addTransaction);
                    addTransaction.commitNow();
                }
                ((BridgeFragment) fragment).addCallback(this);
            }
        }
    }

    /**
     * Nothing is requested unless addFragmentCallback has already added the bridge fragment;
     * without it the lookup finds nothing and the call silently returns.
     */
    protected final void requestPermissions(String[] permissions, int requestCode) {
        if (mActivity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) mActivity).getSupportFragmentManager();
            if (fragmentManager != null) {
                Fragment fragment = fragmentManager.findFragmentByTag(BridgeFragment.TAG);
                if (fragment instanceof BridgeFragment) {
                    ((BridgeFragment) fragment).requestPermissionsCompat(permissions, requestCode);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Disables each non-null view and keeps the reference, so enableViews can restore the same
     * views later.
     */
    protected void unEnableViews() {
        if (mWeakUnEnableViews != null) {
            View[] views = mWeakUnEnableViews.get();
            if(views == null){
                return;
            }
            for (View view : views) {
                if (view != null) {
                    view.setEnabled(false);
                }
            }
        }
    }

    protected void enableViews() {
        if (mWeakUnEnableViews != null) {
            View[] views = mWeakUnEnableViews.get();
            if (views == null) {
                return;
            }
            // The reference is cleared before re-enabling, so a later unEnableViews does nothing
            // until a new array is assigned.
            mWeakUnEnableViews.clear();
            for (View view : views) {
                if (view != null) {
                    view.setEnabled(true);
                }
            }
        }
    }

    /**
     * Notified from removeViewFromContentView right after the view leaves the content.
     */
    public interface Callback {
        void onRemoveFromContentView();
    }

    /**
     * The unchecked cast returns the caller's expected type, so a wrong type fails with
     * ClassCastException at the call site. It returns null when there is no layout view.
     */
    protected <T> T findViewById(int id){
        if (mLayoutView != null){
            return (T) mLayoutView.findViewById(id);
        }
        return null;
    }
}

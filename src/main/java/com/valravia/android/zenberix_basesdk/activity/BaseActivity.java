/*
 * Abstract activity base that sets up each screen in a fixed order and wraps common fragment
 * transactions. onCreate drops saved fragment state, inflates getLayoutId, then calls initViews,
 * initClickListeners and initData in that order, so views exist by the time listeners and data are
 * set up. The first window focus change calls onActivityRenderOver, once per instance. The
 * fragment helpers all go through the support FragmentManager, and all of them except
 * switchFragment commit with commitAllowingStateLoss. A touch that reaches the activity while a
 * view holds focus hides the soft keyboard.
 */
package com.valravia.android.zenberix_basesdk.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set on the first window focus change and never reset, so onActivityRenderOver runs at most
     * once per activity instance, however often focus comes back.
     */
    private boolean isRenderOver = false;  // 页面是否已经绘制过

    protected int profiledTopMargin;
    protected int profiledBottomMargin;
    protected int profiledLeftMargin;
    protected int profiledRightMargin;
    protected int profiledVideoWidth;
    protected int profiledPPTWidth;
    protected int profiledScreenDialogWidth;


    /**
     * 初始化视图
     */
    protected abstract void initViews();

    /**
     * 初始化监听器
     */
    protected abstract void initClickListeners();

    /**
     * 初始化数据
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * 获取顶层布局
     * @return int const id
     */
    protected abstract int getLayoutId();

    /**
     * 当前Activity的View树渲染完整时
     * 同{@link android.view.View#onFinishInflate()} 的一个标记方法
     */
    protected abstract void onActivityRenderOver();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            //横竖屏切换时，fragment被重复创建显示问题
            savedInstanceState.remove("android:support:fragments");
        }
        // super.onCreate is where the saved bundle is read, so the key above must be removed first
        // for the fragment state under it to be skipped.
        super.onCreate(savedInstanceState);
        // The content view is set before initViews so lookups through fvbId inside initViews find
        // their views; initData gets the same bundle, which is null on a fresh start.
        setContentView(getLayoutId());
        initViews();
        initClickListeners();
        initData(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On API 19 and above the decor view gets immersive sticky, fullscreen and hidden
        // navigation, applied again on every focus gain rather than once.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // 兼容16以下版本
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                int uiFlags = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiFlags =  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            }
        }

        // This sits outside the hasFocus check, so the first focus change of either kind, gained
        // or lost, triggers the callback.
        if (!isRenderOver) {
            onActivityRenderOver();
            isRenderOver = true;
        }
    }

    /**
     * 查找 View
     *
     * @param id id 的 int const
     * @return view
     */
    protected View fvbId(int id) {
        return findViewById(id);
    }


    /**
     * With a null tag the fragment is added untagged and any back-stack entry has a null name;
     * with a tag, the same string names both the fragment and the back-stack entry.
     * transaction.add returns the same transaction, and that return value is passed to VdsAgent
     * along with the arguments. commitAllowingStateLoss does not throw after onSaveInstanceState,
     * but such a change is lost if the activity is later restored.
     */
    protected void addFragment(int layoutId, Fragment fragment, boolean addToBackStack, @Nullable
            String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (tag == null) {
            VdsAgent.onFragmentTransactionAdd(transaction, layoutId, fragment,
                    transaction.add(layoutId, fragment));
        } else {
            VdsAgent.onFragmentTransactionAdd(transaction, layoutId, fragment, tag,
                    transaction.add(layoutId, fragment, tag));
        }
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commitAllowingStateLoss 允许状态丢失
        transaction.commitAllowingStateLoss();
    }

    protected void addFragment(int layoutId, Fragment fragment, boolean addToBackStack){
        addFragment(layoutId,fragment,addToBackStack,null);
    }

    protected void addFragment(int layoutId, Fragment fragment, String tag){
        addFragment(layoutId,fragment,false,tag);
    }

    /**
     * The shortest form: untagged and kept off the back stack, reached through the three-argument
     * overload.
     */
    protected void addFragment(int layoutId, Fragment fragment){
        addFragment(layoutId,fragment,false);
    }


    /**
     * Fragment lookup for the activity
     *
     * @param id the id to find in FragmentManager
     * @return the fragment
     */
    protected Fragment findFragment(int id) {
        FragmentManager fm = getSupportFragmentManager();
        // Looks up the fragment by its id or its container id and returns null when nothing
        // matches.
        Fragment fragment = fm.findFragmentById(id);
        return fragment;
    }

    /**
     * remove fragment from the activity
     *
     * @param fragment
     */
    protected void removeFragment(Fragment fragment) {
        // A null fragment returns without starting a transaction.
        if (fragment == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hide the fragment if it is added. See {@link #showFragment(Fragment)}
     *
     * @param fragment the fragment
     */
    protected void hideFragment(Fragment fragment) {
        // Returns early for a fragment that is not added. The fragment must be non-null, because
        // isAdded is called on it.
        if (!fragment.isAdded()) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();

    }

    /**
     * replace the fragment in the activity
     *
     * @param layoutId    the view to place the fragment
     * @param newFragment the new fragment to display
     */
    protected void replaceFragment(int layoutId, Fragment newFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes every fragment currently in layoutId's container and then adds
        // newFragment. No back-stack entry is made, so Back does not bring the old ones back.
        VdsAgent.onFragmentTransactionReplace(transaction, layoutId, newFragment,
                transaction.replace(layoutId, newFragment));
        transaction.commitAllowingStateLoss();
    }

    /**
     * Show the fragment. See {@link #hideFragment(Fragment)}
     *
     * @param fragment the fragment.
     */
    protected void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // show only makes a hidden fragment visible and does not add it, so the fragment must
        // already be in the manager, typically after hideFragment.
        VdsAgent.onFragmentShow(transaction, fragment, transaction.show(fragment));
        transaction.commitAllowingStateLoss();
    }

    /**
     * switch the fragment in the specific view of the activity
     *
     * @param from        the fragment to hide
     * @param to          the fragment to show
     * @param containerId the container view id to display the fragment
     */
    protected void switchFragment(Fragment from, Fragment to, int containerId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // from is hidden in both branches, so both fragments stay in the manager and keep their
        // state. to is added to containerId only the first time and shown afterwards. commit()
        // throws IllegalStateException if it is called after the state is saved, so this must run
        // before onSaveInstanceState.
        if (!to.isAdded()) {
            FragmentTransaction hidden = transaction.hide(from);
            FragmentTransaction added = hidden.add(containerId, to);
            VdsAgent.onFragmentTransactionAdd(hidden, containerId, to, added);
            added.commit();
        } else {
            FragmentTransaction hidden = transaction.hide(from);
            FragmentTransaction shown = hidden.show(to);
            VdsAgent.onFragmentShow(hidden, to, shown);
            shown.commit();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view consumed reach here. When a view has focus, the result of
        // hiding the keyboard is returned and super is skipped.
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    protected void showDialogFragment(BaseDialogFragment dialogFragment) {
        FragmentManager fm = getSupportFragmentManager();
        // The tag is the simple class name plus hashCode: a class named TipDialog with hashCode
        // 123456 gives "TipDialog123456". Instances that are already added, or already registered
        // under that tag, are skipped, so repeated calls with one instance don't stack copies. The
        // dialog is added with no container id.
        if (!dialogFragment.isAdded() && fm.findFragmentByTag(
                dialogFragment.getClass().getSimpleName() + dialogFragment.hashCode()) == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            String tag = dialogFragment.getClass().getSimpleName() + dialogFragment.hashCode();
            VdsAgent.onFragmentTransactionAdd(transaction, dialogFragment, tag,
                    transaction.add(dialogFragment, tag));
            transaction.commitAllowingStateLoss();
        }
    }
}

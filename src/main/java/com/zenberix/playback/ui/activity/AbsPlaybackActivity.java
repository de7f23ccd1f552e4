/*
 * Base for a full-screen playback activity. onCreate sets window flags, makes a ComponentContainer
 * the content view, then adds a PlaybackView at once on a fresh start. On recreation it first asks
 * the subclass for saved video params through loadReStoreData and passes them to setPlaybackData
 * before adding the view, and it exits when that returns null. Subclasses also supply the network
 * listener and may supply the component list. Player components are added, looked up and removed
 * through the container by class key. Back press toggles an exit confirmation whose Ok calls
 * onExit, and saved state drops the fragment entry.
 */
package com.zenberix.playback.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valravia.android.zenberix.common.support.tracker.LiveLog;
import com.valravia.android.zenberix_basesdk.dialog.CommonDialog;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.valravia.android.zenberix_dynamic_skin.base.BaseDynamicHookActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.pbvm.ZenbeRixPlayBackEngine;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.playback.flow.base.ComponentContainer;
import com.zenberix.playback.flow.base.ComponentEventListener;
import com.zenberix.playback.flow.base.IComponent;
import com.zenberix.playback.playback.PlaybackView;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.listener.OnAbnormalSituationOccurListener;

import java.util.List;

public abstract class AbsPlaybackActivity extends BaseDynamicHookActivity {
    /**
     * Tag for every LiveLog record written by this class.
     */
    private static final String TAG = "PlaybackBaseActivity";


    /**
     * Key under which the support FragmentActivity keeps fragment state; both save callbacks and
     * the restore path remove it from the bundle.
     */
    private static final String FRAGMENTS_TAG = "android:support:fragments";

    /**
     * Stays null until addPlaybackView runs, which never happens when restore data is missing, so
     * onDestroy checks it.
     */
    protected PlaybackView mPlaybackView;               //播放器
    private CommonDialog mExitDialog;                   //退出确认弹窗
    /**
     * Created in onCreate; the component helpers below dereference it, so they must be called
     * after onCreate.
     */
    private ComponentContainer mContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because requestWindowFeature must precede setting content, or
        // Android throws.
        initWindow();
        mContainer = new ComponentContainer(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(params);
        setContentView(mContainer);

        // A null bundle means a fresh launch; a non-null one means the activity is being recreated
        // and the player must be reloaded.
        if (savedInstanceState == null) {
            addPlaybackView(mContainer);
        } else {
            restorePlaybackData(savedInstanceState);
        }
        // Applied after the content view is set, so the decor view has content when its flags are
        // set.
        adjustLayout(getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Toasts are allowed only while resumed; onPause turns them off again.
        UIToastUtil.setShowAble(true);
    }

    /**
     * Activity重建后，恢复播放器加载数据
     */
    private void restorePlaybackData(Bundle savedInstanceState) {
        // Drops any fragment state still in the bundle, matching what onSaveInstanceState removes.
        savedInstanceState.remove(FRAGMENTS_TAG);
        LiveLog.record(TAG, "activity re create");
        // The engine singleton gets the Application before restored data is loaded and before a
        // new view attaches to it.
        ZenbeRixPlayBackEngine.getInstance().setApplication(getApplication());
        List<IVideoInfoParams> paramsList = loadReStoreData();
        // A null list ends the activity through onExit with no view added; otherwise the data is
        // set first so it is in place when attachPlaybackEngine runs.
        if (paramsList != null) {
            setPlaybackData(paramsList);
            addPlaybackView(mContainer);
        } else {
            onExit();
        }
    }

    private void initWindow() {
        // Passing the flag as both value and mask turns hardware acceleration on without touching
        // other window flags.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Lets the window extend past the screen decorations and keeps the display awake during
        // playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }


    /**
     * 添加播放
     */
    private void addPlaybackView(ComponentContainer container) {
        LiveLog.record(TAG, "addPlaybackView");

        mPlaybackView = new PlaybackView(this);
        // Opaque black (alpha FF), shown behind or before the video.
        mPlaybackView.setBackgroundColor(0xFF000000);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPlaybackView.setLayoutParams(params);
        // Here getComponentList returns null unless a subclass overrides it, so by default the
        // engine is attached with a null list.
        mPlaybackView.attachPlaybackEngine(getComponentList());
        // When the view reports it has no player, the activity finishes directly, so a subclass
        // override of onExit is not run on this path.
        mPlaybackView.setAbnormalSituationOccurListener(new OnAbnormalSituationOccurListener() {
            @Override
            public void onPlayerIsNull() {
                finish();
            }
        });

        // The subclass wires network detection to the new view before it is placed in the
        // container.
        setOnNetworkDetectListener(mPlaybackView);

        if (container != null) {
            container.addView(mPlaybackView);
        }
    }

    /**
     * 添加播放器组件
     *
     * @param component 组件类
     */
    protected void addComponent(Class<? extends IComponent> component) {
        // A null class is ignored rather than passed to the container.
        if (component != null) {
            mContainer.addComponentByKey(component);
        }
    }

    /**
     * 移除播放器组件
     *
     * @param component 组件类
     */
    protected void removeComponent(Class<? extends IComponent> component) {
        mContainer.releaseComponentByKey(component);
    }

    /**
     * 获取播放器组件
     *
     * @param component 组件类
     * @return 返回组件对象
     */
    protected IComponent getComponent(Class<? extends IComponent> component) {
        // A null class returns null without asking the container.
        if (component != null) {
            return mContainer.getComponentByKey(component);
        }
        return null;
    }

    /**
     * 组件事件监听
     *
     * @param listener 事件监听
     */
    protected void setComponentEventListener(ComponentEventListener listener) {
        // Ignored before onCreate has created the container; the same guard applies to
        // dispatchComponentEvent.
        if (mContainer != null) {
            mContainer.setComponentEventListener(listener);
        }
    }

    /**
     * 派发组件事件
     * @param eventId 组件事件id
     * @param data 组件事件携带data
     */
    protected void dispatchComponentEvent(int eventId, final Bundle data) {
        if (mContainer != null) {
            mContainer.dispatchComponentEvent(eventId, data);
        }
    }

    /**
     * 获取播放组件
     *
     * @return 返回播放组件
     */
    public List<com.zenberix.playback.ui.listener.IComponent> getComponentList() {
        // Default supplies no components; override it to give attachPlaybackEngine a list.
        return null;
    }

    /**
     * 设置网络监听
     *
     * @param pbView 播放器
     */
    protected abstract void setOnNetworkDetectListener(PlaybackView pbView);

    /**
     * 加载恢复数据
     */
    protected abstract List<IVideoInfoParams> loadReStoreData();

    /**
     * 设置数据
     *
     * @param paramsList 播放资源列表
     */
    protected abstract void setPlaybackData(List<IVideoInfoParams> paramsList);

    /**
     * 调整系统UI标志，实现全屏
     */
    private void adjustLayout(Window window) {
        // Starts from the current flags so unrelated bits survive, then hides the navigation bar
        // and status bar and lays content out beneath them.
        int currentUiVisibility = window.getDecorView().getSystemUiVisibility();
        int uiVisibility = currentUiVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        // With immersive sticky, a swipe shows the bars briefly and they hide again on their own.
        uiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        window.getDecorView().setSystemUiVisibility(uiVisibility);
    }

    /**
     * 退出点击
     */
    @Override
    public void onBackPressed() {
        // A back press while the dialog is open closes it; otherwise a new dialog replaces the
        // stored reference.
        if (null != mExitDialog && mExitDialog.isShowing()) {
            dismissDialog(mExitDialog);
        } else {
            mExitDialog = CommonDialog.show(this, getString(R.string.dialog_tips),
                    getString(R.string.live_str_exit_inquiry), R.string.live_str_sure,
                    R.string.live_str_cancel, new CommonDialog.OnCommonDialogClickListener() {
                        @Override
                        public void onCommonDialogClick(CommonDialog.CommonDialogClickType type) {
                            // Only Ok leaves playback; any other click type just lets the dialog
                            // close.
                            if (CommonDialog.CommonDialogClickType.Ok == type) {
                                onExit();
                                // 打印退出log
                                LiveLog.record("PlaybackExit", "用户退出回放-确定");
                            }
                        }
                    });

            // The returned dialog may be null. When it is not, its window gets the same
            // full-screen flags as the activity, taps outside do not close it, and show is called
            // only if it is not showing yet.
            if (null != mExitDialog) {
                Window window = mExitDialog.getWindow();
                if (null != window) {
                    adjustLayout(window);
                }
                mExitDialog.setCanceledOnTouchOutside(false);
                if (!mExitDialog.isShowing()) {
                    mExitDialog.show();
                }
            }
        }
    }

    /**
     * 触摸关闭键盘
     *
     * @param event 事件
     * @return 返回事件是否消费事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a view has focus, the touch only hides the soft keyboard and returns whether it was
        // hidden; super runs only when nothing is focused.
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return manager != null && manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus, for example after a dialog closes, the bars are hidden again. This
        // sets exactly these three flags and replaces the layout flags that adjustLayout applied.
        if (hasFocus && android.os.Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UIToastUtil.setShowAble(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlaybackView != null) {
            // The listener is cleared before the view is destroyed.
            mPlaybackView.setOnNetworkDetectListener(null);
            mPlaybackView.destroy();
        }
        // Null-safe: dismissDialog acts only on a showing dialog.
        dismissDialog(mExitDialog);
        LiveLog.record(TAG, "activity destroy");
    }

    /**
     * 消除弹窗
     */
    private void dismissDialog(Dialog dialog) {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showDialogFragment(DialogFragment dialog, String tag) {
        // A dialog that is already added is skipped, and any fragment under the same tag is
        // removed first so a tag holds one dialog.
        if (dialog != null && !dialog.isAdded()) {
            FragmentManager manager = getSupportFragmentManager();
            Fragment prev = manager.findFragmentByTag(tag);
            FragmentTransaction transaction = manager.beginTransaction();
            if (prev != null) {
                transaction.remove(prev);
            }
            // transaction.add runs as an argument, so the dialog is added whatever VdsAgent does
            // with the result.
            VdsAgent.onFragmentTransactionAdd(transaction, dialog, tag, transaction.add(dialog, tag));
            // Allows the commit even after state has been saved.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps fragment state out of the saved bundle so recreation does not bring fragments
        // back.
        outState.remove(FRAGMENTS_TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Same removal for the persistable-state variant of the callback.
        outState.remove(FRAGMENTS_TAG);
    }

    /**
     * 退出回放
     */
    protected void onExit() {
        // Default exit just finishes. It is reached from the dialog's Ok and from a restore with
        // no data, and subclasses may override it.
        finish();
    }
}

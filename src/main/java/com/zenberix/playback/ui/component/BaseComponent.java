/*
 * Abstract base for playback UI components. The constructor builds the component view and then
 * runs the presenter, view and listener hooks in that order, and subclasses fill those hooks in.
 * Outgoing requests such as play, pause, seek or release all go through notifyComponentEvent to
 * the single ComponentEventListener that the container sets. Incoming player events arrive in
 * onPlayerEvent, which stores measured sizes and calls the initData, onViewMeasuredOver and
 * disposePermission hooks. The dialog helpers add fragments through the activity's support
 * FragmentManager, so the context is expected to be an AppCompatActivity.
 */
package com.zenberix.playback.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.flow.base.ComponentEventListener;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;

import java.util.List;

public abstract class BaseComponent implements IComponent {

    /**
     * 组件所在的上下文
     */
    private Context context;
    /**
     * 组件View
     */
    private View view;
    /**
     * 容器View的宽度
     */
    protected float mWidth;
    /**
     * 容器View的高度
     */
    protected float mHeight;
    /**
     * The third and fourth floats of the render-over event are stored here beside mWidth and
     * mHeight before onViewMeasuredOver runs.
     */
    protected float mProfiledWidth;
    protected float mProfiledHeight;
    protected float profiledScreenDialogWidth;
    /**
     * 组件事件监听
     */
    private ComponentEventListener componentEventListener;
    /**
     * 状态获取器
     */
    public PlayerStatusGetter statusGetter;

    /**
     * These hooks run from the superclass constructor, so a subclass's own field initializers and
     * constructor body have not run yet when onCreateComponentView, initPresenter, onInitView and
     * onInitListeners are called; the hooks must not depend on such fields.
     */
    public BaseComponent(Context context) {
        this.context = context;
        // The view must exist first, because onInitView and findViewById both read from it.
        view = onCreateComponentView(context);
        initPresenter();
        onInitView();
        onInitListeners();
    }

    /**
     * 绑定V和P
     * @param view       V，约束继承自BaseView
     * @param presenter  P，约束继承自BasePresenter
     */
    protected <V extends BaseView, P extends BasePresenter> void bindVP(V view, P presenter) {
        // The presenter gets this component as its router, and the view then holds that presenter.
        presenter.setRouter(this);
        view.setPresenter(presenter);
    }

    @Override
    public void bindStateGetter(PlayerStatusGetter statusGetter) {
        // ComponentContainer.addComponent sets this when the component is added; until then it is
        // null.
        this.statusGetter = statusGetter;
    }

    /**
     * 关闭所有已添加的BaseDialogFragment
     */
    protected void closeAllDialogFragments() {
        // The context cast throws ClassCastException unless the context is an AppCompatActivity.
        // Only fragments that are BaseDialogFragment are dismissed and any other fragments stay,
        // and allowing state loss lets this run after the activity has saved its state.
        FragmentManager manager = ((AppCompatActivity)context).getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        for (Fragment dialog : fragments) {
            if (dialog instanceof BaseDialogFragment) {
                ((BaseDialogFragment)dialog).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * 显示DialogFragment，以类名和hashCode作为tag，避免重复添加
     */
    protected void showDialogFragment(Context context, BaseDialogFragment dialog) {
        // A null dialog is ignored.
        if (null == dialog) {
            return;
        }
        if (!dialog.isAdded()) {
            AppCompatActivity activity = (AppCompatActivity) context;
            // The tag joins the simple class name and the hashCode, so "RateDialog" with 12345
            // gives "RateDialog12345". Two instances of one class get separate tags, while a
            // repeat call with the same instance finds the earlier entry and adds nothing.
            Fragment fragmentByTag = activity.getSupportFragmentManager().findFragmentByTag(dialog.getClass().getSimpleName() + dialog.hashCode());
            if (fragmentByTag == null) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                String tag = dialog.getClass().getSimpleName() + dialog.hashCode();
                FragmentTransaction transition = transaction.add(dialog, tag);
                VdsAgent.onFragmentTransactionAdd(transaction, dialog, tag, transition);
                // commitAllowingStateLoss avoids an exception if the activity has already saved
                // its state. executePendingTransactions then applies the add at once, so an
                // immediate second call already sees isAdded as true.
                transition.commitAllowingStateLoss();
                activity.getSupportFragmentManager().executePendingTransactions();
            }
        }
    }

    /**
     * 按tag查找{@link BaseDialogFragment}
     */
    protected BaseDialogFragment findFragmentByTag(String tag) {
        // This returns null when no fragment has that tag; a fragment of another type under the
        // tag makes the cast throw ClassCastException.
        return (BaseDialogFragment) (((AppCompatActivity)context).getSupportFragmentManager()
                .findFragmentByTag(tag));
    }

    /**
     * These are the same steps as the BaseDialogFragment overload, for any DialogFragment.
     */
    protected void showDialogFragment(Context context, DialogFragment dialog) {
        if (null == dialog) {
            return;
        }
        if (!dialog.isAdded()) {
            AppCompatActivity activity = (AppCompatActivity) context;
            Fragment fragmentByTag = activity.getSupportFragmentManager().findFragmentByTag(dialog.getClass().getSimpleName() + dialog.hashCode());
            if (fragmentByTag == null) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                String tag = dialog.getClass().getSimpleName() + dialog.hashCode();
                FragmentTransaction transition = transaction.add(dialog, tag);
                VdsAgent.onFragmentTransactionAdd(transaction, dialog, tag, transition);
                transition.commitAllowingStateLoss();
                activity.getSupportFragmentManager().executePendingTransactions();
            }
        }
    }

    /**
     * 发送暂停播放的请求
     */
    protected final void requestPause(Bundle bundle) {
        // Each request helper only pairs the bundle with a UIEventKey code. The container handles
        // the event and passes codes other than add and release on to its outer listener and event
        // dispatcher.
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_PAUSE, bundle);
    }


    /**
     * 发送重新播放的请求
     */
    protected final void requestReplay() {
        // The replay request sends a null bundle, so handlers of this code must not read from
        // data.
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_REPLAY, null);
    }

    /**
     * 发送自定义事件
     * Component => Hub
     * @param event 自定义事件
     * @param bundle 自定义数据
     */
    protected final void requestCustomEvent(int event, Bundle bundle) {
        notifyComponentEvent(event, bundle);
    }

    /**
     * 发送开始播放的请求
     */
    protected final void requestPlay(Bundle bundle) {
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_PLAY, bundle);
    }

    /**
     * 发送seek的请求
     */
    protected final void requestSeek(Bundle bundle) {
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SEEK, bundle);
    }

    /**
     * 发送停止播放的请求
     */
    protected final void requestStop(Bundle bundle) {
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_STOP, bundle);
    }

    /**
     * 发送设置播放倍速的请求
     */
    protected void requestRate(Bundle bundle) {
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SET_RATE, bundle);
    }

    @Override
    public final void setComponentEventListener(ComponentEventListener listener) {
        this.componentEventListener = listener;
    }

    public final void notifyComponentEvent(int event, Bundle bundle) {
        // Events are dropped silently until a listener has been set.
        if (this.componentEventListener != null) {
            this.componentEventListener.onComponentEvent(event, bundle);
        }
    }

    /**
     * 请求释放当前Component
     */
    protected final void releaseComponent() {
        // The bundle carries this component's own key under serializable_data. ComponentContainer
        // reads the key there, removes the view, calls destroy and drops the component from its
        // manager.
        Bundle data = BundlePool.obtain();
        data.putSerializable("serializable_data", getKey());
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_RELEASE_COMPONENT, data);
    }

    @Override
    public void onComponentEvent(int eventCode, Bundle data) {

    }

    @Override
    public void onErrorEvent(int errorCode, Bundle data) {

    }

    /**
     * 检查并申请系统权限
     * @param systemPermissionCode 权限名，取自Manifest.permission.xxx
     * @param inAppPermissionCode 请求码，各Component不要有重复的码值
     * @return 已授予权限时返回true
     */
    protected boolean requestSystemPermission(String systemPermissionCode, int inAppPermissionCode) {
        // This returns true only when the permission is already granted. Otherwise both branches
        // send the same request with inAppPermissionCode and return false. The outcome comes back
        // later as the CUSTOM_CODE_RESULT_PERMISSION player event, which onPlayerEvent passes to
        // disposePermission. The context must be an Activity.
        if (ContextCompat.checkSelfPermission(getContext(), systemPermissionCode) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(((Activity) getContext()), systemPermissionCode)) {
                //用户已拒绝过一次该权限
                ActivityCompat.requestPermissions(((Activity) getContext()), new String[]{systemPermissionCode}, inAppPermissionCode);
            } else {
                ActivityCompat.requestPermissions(((Activity) getContext()), new String[]{systemPermissionCode}, inAppPermissionCode);
            }
            return false;
        } else {// 已授予权限
            return true;
        }
    }

    /**
     * 权限被拒绝后的处理
     */
    protected void disposePermission(Bundle data) {

    }

    @Override
    public void destroy() {

    }

    public final Context getContext() {
        return context;
    }

    /**
     * 获取组件视图
     */
    @Override
    public View getView() {
        return view;
    }

    protected final <T extends View> T findViewById(@IdRes int id) {
        // This is an unchecked cast to the caller's expected type, so a wrong type fails with
        // ClassCastException at the call site; an id that is not found returns null.
        return (T) view.findViewById(id);
    }

    /**
     * This is called once from the constructor, and its result becomes the view returned by
     * getView and searched by findViewById.
     */
    protected abstract View onCreateComponentView(@NonNull Context context);


    protected void initPresenter() {
    }


    /**
     * 此方法中初始化View内的一些UI控件
     */
    protected abstract void onInitView();

    /**
     * 此方法中为初始化好的View内控件设置监听
     */
    protected void onInitListeners() {
    }

    /**
     * 初始化组件数据
     */
    protected void initData() {

    }

    /**
     * 当组件View测量完毕回调
     */
    protected void onViewMeasuredOver() {

    }

    /**
     * Hub => Component
     */
    @Override
    public void onPlayerEvent(int event, Bundle bundle) {
        // Subclasses that override this should call it to keep the handling below. The three
        // handled cases read the bundle without a null check.
        switch (event) {
            case -99031:
                // initData runs only when the bundle's serializable_data is the STATE_STARTED
                // constant, compared by reference.
                if (bundle.getSerializable("serializable_data") == PlayerStatus.STATE_STARTED) {
                    initData();
                }
                break;
            case UIEventKey.CUSTOM_CODE_ACTIVITY_RENDER_OVER:
                // All four floats are stored before onViewMeasuredOver runs, so the hook can read
                // them.
                mWidth = bundle.getFloat("float_arg1");
                mHeight = bundle.getFloat("float_arg2");
                mProfiledWidth = bundle.getFloat("float_arg3");
                mProfiledHeight = bundle.getFloat("float_arg4");
                onViewMeasuredOver();
                break;
            case UIEventKey.CUSTOM_CODE_RESULT_PERMISSION:
                disposePermission(bundle);
                break;
        }
    }



}

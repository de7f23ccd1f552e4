/*
 * Abstract activity base for full-screen screens that also tracks network connectivity and single
 * permission requests. onCreate sets window flags and hides the title before super.onCreate, then
 * inflates getLayoutId and calls initViews followed by init. From onStart it keeps one
 * ReactiveNetwork connectivity subscription: each event stores netType and netState on the main
 * thread and then calls onNetStateChanged, until onDestroy releases the subscription. Permission
 * results are forwarded to onPermissionsResult, and onActivityRenderOver runs once on the first
 * window focus change.
 */
package com.valravia.android.zenberix_basesdk.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.LPRxUtils;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.growingio.android.sdk.autoburry.VdsAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class WzzbBaseActivity extends AppCompatActivity {

    public static final int DOWN_STORAGE_REQ_CODE = 1001;
    /**
     * Both this and netType hold their defaults, null and 0, until the first connectivity event
     * arrives.
     */
    protected NetworkInfo.State netState;
    protected int netType;

    /**
     * Kept so requestNetType can tell whether a subscription is still live, and so onDestroy can
     * release it.
     */
    private Disposable disposableOfNetStatusChange;

    /**
     * 网络类型变化回调
     */
    protected abstract void onNetStateChanged();

    /**
     * 初始化视图
     */
    protected abstract void initViews();

    /**
     * 初始化数据
     *
     * @param state state
     */
    protected abstract void init(Bundle state);

    /**
     * 获取要显示的布局文件
     *
     * @return R.layout.xxxx
     */
    protected abstract int getLayoutId();

    /**
     * 权限处理结果
     *
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    protected abstract void onPermissionsResult(final int requestCode, @NonNull String[] permissions,
                                   @NonNull int[] grantResults);

    /**
     * 当前确定的Activity的View树已经完整渲染结束
     */
    protected abstract void onActivityRenderOver();

    /**
     * Guards onActivityRenderOver so it fires only on the first focus change of this instance.
     */
    private boolean isRenderOver = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // On API 19 and above both inner checks hold, so uiFlags ends up as IMMERSIVE_STICKY |
            // FULLSCREEN | HIDE_NAVIGATION. Below 19 nothing is changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                int uiFlags = 0;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    uiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                    uiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            }
        }

        if (!isRenderOver) {
            onActivityRenderOver();
            isRenderOver = true;
        }
    }

    /**
     * 请求单个权限
     *
     * @param permission  permission
     * @param requestCode requestCode
     * @return result result
     */
    protected boolean requestSystemPermission(final String permission, final int requestCode) {
        // 检查权限
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // Both branches request the permission. When the system reports that a rationale
            // should be shown, after an earlier denial, a toast comes first. false means a request
            // was issued and the answer arrives later through onPermissionsResult with the same
            // requestCode; true means the permission was already granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                UIToastUtil.showToast(this, "需要您开启权限哦~");
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        requestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        requestCode);
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            //横竖屏切换时，fragment被重复创建显示问题
            savedInstanceState.remove("android:support:fragments");
        }
        // API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0以上开启硬件加速
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); //布局不受屏幕边界限制
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕常亮
        // A window feature must be requested before content is added, so this precedes
        // setContentView. All window setup here happens before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        super.onCreate(savedInstanceState);
        // init receives the bundle, which is null on a fresh start.
        setContentView(getLayoutId());
        initViews();
        init(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 查找 View
     *
     * @param id id 的 int const
     * @return view
     */
    protected <T extends View> T fvbId(int id) {
        // The return type is inferred from the assignment target, so a mismatched view type fails
        // with ClassCastException at the call site.
        return findViewById(id);
    }

    private void requestNetType() {
        // onStart runs on every return to the foreground, so this check keeps a single
        // subscription instead of adding one each time. Nothing stops it in onStop, so events keep
        // arriving in the background.
        if (disposableOfNetStatusChange == null || disposableOfNetStatusChange.isDisposed()) {
            // Connectivity is observed on an io thread and delivered on the main thread, so
            // onNetStateChanged may touch views. The fields are written before the callback so it
            // reads the new values.
            disposableOfNetStatusChange = ReactiveNetwork.observeNetworkConnectivity(this)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Connectivity>() {
                        @Override
                        public void accept(Connectivity connectivity) throws Exception {
                            if (connectivity != null) {
                                netType = connectivity.type();
                                netState = connectivity.state();
                                onNetStateChanged();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Errors are only printed; onNetStateChanged is not called for them.
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        requestNetType();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            //提高InputMethodManager空安全校验
            return manager != null && manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        }
        return super.onTouchEvent(event);
    }


    protected void showDialogFragment(BaseDialogFragment dialogFragment) {
        FragmentManager fm = getSupportFragmentManager();
        // Uses the same tag scheme as BaseActivity: simple class name plus hashCode. It skips an
        // instance that is already added or already registered under that tag.
        if (!dialogFragment.isAdded() && fm.findFragmentByTag(
                dialogFragment.getClass().getSimpleName() + dialogFragment.hashCode()) == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            String tag = dialogFragment.getClass().getSimpleName() + dialogFragment.hashCode();
            VdsAgent.onFragmentTransactionAdd(transaction, dialogFragment, tag,
                    transaction.add(dialogFragment, tag));
            transaction.commitAllowingStateLoss();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The subscription is passed to LPRxUtils.unSubscribe here, which is the only place it is
        // released.
        LPRxUtils.unSubscribe(disposableOfNetStatusChange);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded, including those for request codes not issued through
        // requestSystemPermission.
        onPermissionsResult(requestCode, permissions, grantResults);
    }

}

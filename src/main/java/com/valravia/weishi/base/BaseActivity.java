/*
 * Provides a shared screen shell for activities. onCreate sets up a transparent status bar and
 * inflates a common base layout with a title bar, back button, empty view and debug label. It then
 * inflates the subclass layout from getLayoutId into a ViewStub and finally calls init. Subclasses
 * supply getLayoutId, backClick and init. They use the protected helpers to set the title, toggle
 * the empty view, show a loading dialog or toasts, request permissions, show dialog fragments and
 * open the app settings page. Outside the release deploy type, a long press on the debug label
 * offers a server environment switch that clears the cookie and exits the process.
 */
package com.valravia.weishi.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.utils.CookieUtil;
import com.valravia.weishi.utils.DeployUtil;
import com.valravia.weishi.utils.NetWorkTypeUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * The most recently built loading dialog. showLoading assigns it inside a posted runnable, not
     * on the calling thread.
     */
    private MaterialDialog loadingDialog;
    /**
     * Debug label that is shown only when the deploy type is not "RELEASE"; a long press on it
     * opens the environment switcher.
     */
    private TextView llSurpriseTv;
    private TextView baseTitleTv;
    private ImageView baseBackTv;
    private FrameLayout baseView;
    private ViewStub baseViewStub;
    private TextView baseLoadingTv;
    private ProgressBar baseLoadingProgress;
    private RelativeLayout baseTitleContainer;
    private LinearLayout baseEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drop saved fragment state so fragments are not restored with the activity
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        // Order matters: requestWindowFeature inside initStatusBar must run before setContentView,
        // initView needs the inflated base layout, and init runs last so subclasses see every view
        // already bound.
        initStatusBar();
        setContentView(R.layout.activity_weishi_base);
        initView();
        init();
    }

    private void initStatusBar() {
        // Window features must be requested before any content is set, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // The light status bar flag asks for dark status bar icons; the platform only honours
            // it on API 23 and above.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // Without this flag the status and navigation bar colours set below have no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    private void initView(){
        baseView = findViewById(R.id.activity_weishi_base_content_rl);
        llSurpriseTv = findViewById(R.id.activity_weishi_base_surprise_tv);
        baseTitleTv = (TextView) findViewById(R.id.activity_weishi_base_title_tv);
        baseBackTv = (ImageView) findViewById(R.id.activity_weishi_base_back_iv);
        baseTitleContainer = (RelativeLayout) findViewById(R.id.activity_base_toolbar_ll);
        baseEmptyView = (LinearLayout) findViewById(R.id.activity_base_empty_ll);
        // getLayoutId is called twice here. A value of 0 or below skips the stub, so only the base
        // chrome is shown. A ViewStub can be inflated only once, which is fine because initView
        // runs once from onCreate.
        if(getLayoutId() > 0) {
            baseViewStub = (ViewStub) findViewById(R.id.activity_weishi_base_container_vsc);
            baseViewStub.setLayoutResource(getLayoutId());
            baseViewStub.inflate();
        }
        // The label is hidden only when the product deploy type string equals "RELEASE". The
        // VdsAgent calls mirror each visibility change to that library.
        if ("RELEASE".equals(AppConstants.DeployType.Product.getDeployType())) {
            llSurpriseTv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(llSurpriseTv, View.GONE);
        } else {
            llSurpriseTv.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(llSurpriseTv, View.VISIBLE);
        }
        // The back icon does not finish the activity itself; it only delegates to the subclass's
        // backClick.
        baseBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                backClick();
            }
        });
        // Long press lets the user switch the server environment; the app exits afterwards
        llSurpriseTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Buttons map to Test (positive), Beta (neutral) and Product (negative). Each
                // stores the chosen deploy type, empties the cookie, finishes the activity and
                // ends the process with System.exit(0).
                new MaterialDialog.Builder(BaseActivity.this)
                        .title("切换环境")
                        .content("请选择环境，并重启APP")
                        .positiveText("Test")
                        .neutralText("Beta")
                        .negativeText("Product")
                        .positiveColor(BaseActivity.this.getResources().getColor(R.color.red_n))
                        .neutralColor(BaseActivity.this.getResources().getColor(R.color.red_n))
                        .negativeColor(BaseActivity.this.getResources().getColor(R.color.red_n))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                DeployUtil.setDeployType(BaseActivity.this, AppConstants.DeployType.Test);
                                CookieUtil.setCookie(BaseActivity.this, "");
                                BaseActivity.this.finish();
                                System.exit(0);
                            }
                        })
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                DeployUtil.setDeployType(BaseActivity.this, AppConstants.DeployType.Beta);
                                CookieUtil.setCookie(BaseActivity.this, "");
                                BaseActivity.this.finish();
                                System.exit(0);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                DeployUtil.setDeployType(BaseActivity.this, AppConstants.DeployType.Product);
                                CookieUtil.setCookie(BaseActivity.this, "");
                                BaseActivity.this.finish();
                                System.exit(0);
                            }
                        })
                        .build()
                        .show();
                // Returning false leaves the long press unconsumed, so the view's normal handling
                // still runs after the dialog opens.
                return false;
            }
        });
    }

    /**
     * A positive layout resource id is inflated into the content stub; 0 or a negative value means
     * no subclass layout.
     */
    protected abstract int getLayoutId();

    /**
     * Called only for taps on the toolbar back icon, not for the system back key.
     */
    protected abstract void backClick();

    /**
     * Called once at the end of onCreate, after the base views are bound and the subclass layout
     * is inflated.
     */
    protected abstract void init();

    /**
     * Returns whatever NetWorkTypeUtil reports for this activity's context.
     */
    protected int validateNetWorkType() {
        return NetWorkTypeUtil.getNetworkType(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * This overloads, rather than overrides, Activity.setTitle(CharSequence), so only String
     * arguments reach the custom title view. Null or empty titles and calls after destroy are
     * ignored, and exceptions are printed and swallowed.
     */
    protected void setTitle(String title) {
        try {
            if (title != null && title.length() > 0 && !isDestroyed()) {
                baseTitleTv.setText(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setEmptyViewIsShow(boolean isShow) {
        // GONE rather than INVISIBLE, so the hidden empty view takes no layout space.
        int visibility = isShow? View.VISIBLE : View.GONE;
        baseEmptyView.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(baseEmptyView, visibility);
    }

    protected void showLoading(final String msg) {
        // Posting to the main looper lets callers on any thread use this. Each call builds a fresh
        // dialog and replaces loadingDialog, so dismissLoading acts on the most recent one.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadingDialog = new MaterialDialog.Builder(BaseActivity.this).customView(R.layout.dialog_base_loading_layout, true)
                        .cancelable(false).build();
                if (loadingDialog.getCustomView() != null) {
                    baseLoadingTv = (TextView) loadingDialog.getCustomView().findViewById(R.id.loading_dialog_msg);
                    baseLoadingProgress = (ProgressBar) loadingDialog.getCustomView().findViewById(R.id.progressBar);
                    baseLoadingTv.setText(msg);
                }
                // The dialog is built but not shown if the activity went away before the runnable
                // ran; showing a dialog on a finishing activity can throw.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                loadingDialog.show();
            }
        });
    }

    /**
     * The msg argument is not read. This runs at once on the calling thread, so it acts on
     * whatever dialog showLoading's posted runnable has assigned so far.
     */
    protected void dismissLoading(String msg) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        loadingDialog.dismiss();
    }

    /**
     * The toast is shown first and then reported to VdsAgent.
     */
    protected void showToast(final String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }

    protected void setBackVisibility(boolean isVisibility) {
        if (isVisibility) {
            baseBackTv.setVisibility(View.VISIBLE);
        } else {
            baseBackTv.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a raw View visibility constant such as View.VISIBLE or View.GONE.
     */
    protected void setTitleVisibility(int visibility) {
        baseTitleContainer.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(baseTitleContainer, visibility);
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it launches the system
     * request and returns false. The request always uses code 1001, so results must be matched
     * against 1001 in onRequestPermissionsResult.
     */
    protected boolean requestSystemPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale should be shown, a short toast appears first; both branches then
            // make the same request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                Toast toast = Toast.makeText(this, "微师需要您开启权限哦~", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                ActivityCompat.requestPermissions(this, new String[]{permission}, 1001);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 1001);
            }
            return false;
        }
        return true;
    }

    protected void showDialogFragment(final BaseDialogFragment dialogFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Appending hashCode gives two instances of the same class distinct tags, so the dismiss
        // handler below removes only this instance.
        String tag = dialogFragment.getClass().getSimpleName() + dialogFragment.hashCode();
        VdsAgent.showDialogFragment(dialogFragment, fragmentTransaction, tag, dialogFragment.show(fragmentTransaction, tag));
        // Running the show transaction now ensures the fragment's dialog exists when getDialog is
        // called on the next line.
        getSupportFragmentManager().executePendingTransactions();
        dialogFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The fragment is looked up by its tag and removed when the dialog closes.
                // commitAllowingStateLoss lets the removal go through even after state was saved,
                // and the isFinishing check skips it while the activity is going away.
                if(!isFinishing()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(dialogFragment.getClass().getSimpleName() + dialogFragment.hashCode());
                    if (null != fragment) {
                        transaction.remove(fragment);
                    }
                    transaction.commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Opens this app's details page in system settings with request code 1002, so the return
     * arrives in onActivityResult. API 21 and above use this activity's package name. KitKat adds
     * the default category and parses a "package:" URI from the given context. Older versions add
     * FLAG_ACTIVITY_NEW_TASK.
     */
    protected void obtainNotification(Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        startActivityForResult(intent, 1002);
    }
}

/*
 * React Native host activity that checks once for an app update and drives the upgrade download.
 * The update model from checkUpdate, held in appUpdateModel, is read by each later step.
 * checkShowUpgrade asks the server whether to prompt, and startUpgrade shows a forced or an
 * optional dialog. startToUpgrade secures the storage permission, resuming in
 * onRequestPermissionsResult if it was requested, then startUpgradeService starts UpgradeService.
 * LoginUpgradeReceiver turns progress broadcasts into updates on the progress dialog and offers
 * install at 100%. The activity also forwards play-position EventBus events as play history and
 * sends a payment status event to React Native on some activity results.
 */
package com.valravia.weishi.livelist;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valravia.hubble.sdk.model.AppUpdateModel;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.download.DownloadEventType;
import com.valravia.weishi.model.showUpGradeModel;
import com.valravia.weishi.network.WebServer;
import com.valravia.weishi.rn.RNMessageUtil;
import com.valravia.weishi.upgrade.UpgradeService;
import com.valravia.weishi.upgrade.WSUpgradeFileProvider;
import com.valravia.weishi.utils.CookieUtil;
import com.valravia.weishi.utils.HttpCallbackListener;
import com.valravia.weishi.utils.UpgradeManager;
import com.facebook.react.ReactActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WSMainActivity extends ReactActivity {
    private static final String TAG = "WSMainActivity";

    /**
     * Static, so it spans instances: onCreate checks only while it is true and clears it, and
     * finish sets it back so the next instance checks again.
     */
    private static boolean isFirstCheckUpdate = true;
    /**
     * Progress dialog built by showForceUpgradeDlg, and the receiver updates the views below only
     * while it is showing.
     */
    private MaterialDialog forceUpgradeDlg;
    private ProgressBar pbUpgrade;
    private TextView tvUpgradeStatus;
    private TextView tvUpgradeProgress;
    private TextView tvUpgradeInstall;
    /**
     * Set by registerDownReceiver and unregistered in onDestroy; stays null when no upgrade prompt
     * was started.
     */
    private LoginUpgradeReceiver upgradeReceiver;
    private String cookie;
    private AppUpdateModel updateModel;
    /**
     * Assigned on a successful update check and read by startUpgrade, startUpgradeService and
     * showUpgradeDialog.
     */
    private AppUpdateModel appUpdateModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because Window.requestFeature must be called before content
        // is added, or Android throws.
        initStatusBar();
        super.onCreate(savedInstanceState);
        if (isFirstCheckUpdate) {
            checkUpdateApp();
            isFirstCheckUpdate = false;
        }
        // Needed for onEvent to receive events, and paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void finish() {
        super.finish();
        isFirstCheckUpdate = true;
    }

    private void initStatusBar() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the transparent status and navigation bar
            // colours set below would not take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    private void checkUpdateApp() {
        // The update check runs only when CookieUtil returns a non-empty cookie.
        String cookie = CookieUtil.getCookie(this);
        if (!cookie.equals("")) {
            checkUpdate();
        }
    }

    public static void syncCookie(String url, String cookie) {
        // Writes the cookie for url into the shared WebView cookie store.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookie);
        TextUtils.isEmpty(cookieManager.getCookie(url));
    }

    /**
     * Returns true when already granted. Otherwise it starts a request and returns false, with the
     * answer arriving in onRequestPermissionsResult. The request always uses code 1001, the only
     * code handled there.
     */
    protected boolean requestSystemPermission(String permission, int requestCode) {
        boolean hasPermission = true;

        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {

            // When the system advises a rationale, a toast comes first, but both branches make the
            // same request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                Toast.makeText(this, "微师需要您开启权限哦~", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this,
                        new String[]{permission}, 1001);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{permission}, 1001);
            }

            hasPermission = false;
        }

        return hasPermission;
    }

    @Override
    protected String getMainComponentName() {
        // The name of the React Native component this activity renders, which must match the one
        // registered on the JS side.
        return "weishi_app_rn";
    }

    public void checkUpdate() {
        // appUpdateModel is stored before anything else. The server is asked about showing the
        // prompt only when hasUpdate is true, and failures are only logged.
        UpgradeManager.getInstance().checkUpdate(this, new HttpCallbackListener<AppUpdateModel>() {
            @Override
            public void onSuccess(AppUpdateModel result) {
                appUpdateModel = result;
                if (appUpdateModel.hasUpdate) {
                    checkShowUpgrade(appUpdateModel.newVersion);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Log.i(TAG, "code " + errorCode + ",message " + errorMsg);

            }
        });
    }

    private void checkShowUpgrade(String version) {
        // Sends the cookie header and the new version as appVersion. Only showWindow == 1
        // continues to startUpgrade, and any other value ends the flow.
        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        headers.put("Cookie", CookieUtil.getCookie(getApplicationContext()));
        params.put("appVersion",version);
        WebServer.getInstance().getIsShowUpgrade(headers, params, new HttpCallbackListener<showUpGradeModel>() {
            @Override
            public void onSuccess(showUpGradeModel result) {
                if (result.showWindow == 1) {
                    startUpgrade();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Log.i(TAG, "code " + errorCode + ",message " + errorMsg);
            }
        });
    }

    private void startUpgrade() {
        // The notice text is used when non-empty, otherwise the default have_upgrade string.
        String content = appUpdateModel.notice;
        if (TextUtils.isEmpty(content)) {
            content = getString(R.string.have_upgrade);
        }
        String title = getString(R.string.version_upgrade) + appUpdateModel.newVersion;

        // Registered before any dialog so that progress broadcasts from the service are already
        // caught once the download starts.
        registerDownReceiver();

        if (appUpdateModel.hasUpdate) {
            AppConstants.hasCheckedUpgrade = true;
            // A forced dialog cannot be cancelled. Upgrade opens the progress dialog and starts
            // the download, and exit calls finish, which also resets isFirstCheckUpdate.
            if (appUpdateModel.isForce) {
                new MaterialDialog.Builder(this)
                        .title(title)
                        .content(content)
                        .cancelable(false)
                        .positiveText(getString(R.string.upgrade_confirm))
                        .negativeText(getString(R.string.exit))
                        .positiveColor(getResources().getColor(R.color.red_n))
                        .negativeColor(getResources().getColor(R.color.red_n))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                showForceUpgradeDlg();
                                startToUpgrade();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .show();
            } else {
                // An optional update gets a cancelable dialog whose cancel button just dismisses.
                showUpgradeDialog(title, content, "开始升级");
            }
        }
    }

    private void registerDownReceiver() {
        upgradeReceiver = new LoginUpgradeReceiver();
        IntentFilter filter = new IntentFilter();
        // Progress broadcasts on this action carry the extras read in
        // LoginUpgradeReceiver.onReceive.
        filter.addAction("com.valravia.weishi.upgrade_force");
        registerReceiver(upgradeReceiver, filter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first permission and result pair is checked. Granted write-storage starts the
        // download. Anything else shows a toast and dismisses the uncancelable progress dialog, so
        // it is not left on screen.
        if (requestCode == 1001) {// 存储权限
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 存储授权
                startUpgradeService();
            } else {// 未授权
                Toast.makeText(this, "微师需要小可爱开启权限哦~", Toast.LENGTH_SHORT).show();
                if (forceUpgradeDlg != null && forceUpgradeDlg.isShowing()) {
                    forceUpgradeDlg.dismiss();
                }
            }
        }
    }

    private void showForceUpgradeDlg() {
        // Not cancelable. The custom views are kept in fields so the receiver can update them;
        // they are null until this runs.
        forceUpgradeDlg = new MaterialDialog.Builder(this)
                .title("正在下载最新版本")
                .titleColor(getResources().getColor(R.color.red_n))
                .customView(R.layout.dialog_upgrade_progress, true)
                .cancelable(false)
                .build();

        pbUpgrade = (ProgressBar) forceUpgradeDlg.getCustomView()
                .findViewById(R.id.pb_upgrade_notification_in_app);
        tvUpgradeStatus = (TextView) forceUpgradeDlg.getCustomView()
                .findViewById(R.id.tv_upgrade_notification_tip_in_app);
        tvUpgradeProgress = (TextView) forceUpgradeDlg.getCustomView()
                .findViewById(R.id.tv_upgrade_notification_progress_in_app);
        tvUpgradeInstall = (TextView) forceUpgradeDlg.getCustomView()
                .findViewById(R.id.tv_upgrade_notification_progress_in_app_install);
        forceUpgradeDlg.show();
    }

    private void startUpgradeService() {
        // Does nothing without an update model, and passes the APK URL and the force flag to
        // UpgradeService.
        if (appUpdateModel == null) return;
        Intent service = new Intent(this, UpgradeService.class);
        service.putExtra("apk_url", appUpdateModel.url);
        service.putExtra("force_upgrade", appUpdateModel.isForce);
        startService(service);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3001 only reports the payment result. 1002 starts the download when notifications are
        // enabled, then also reports the result.
        switch (requestCode) {
            case 3001://其他支付
                payResult(resultCode, data);
                break;
            case 1002:
                if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    startUpgradeService();
                }
                payResult(resultCode, data);
            default:
                break;
        }
    }

    private void payResult(int resultCode, Intent data) {
        // Always sends status 0 and orderNum 0 as payStatusChanged; resultCode and data are not
        // read.
        Map map = new HashMap();
        map.put("status", 0);
        map.put("orderNum", 0);
        JSONObject jsonObject = new JSONObject(map);
        new RNMessageUtil().sendEvent("payStatusChanged", jsonObject.toString());
    }

    /**
     * Inner class so it can reach the activity's dialog fields and start the installer with the
     * activity as context.
     */
    public class LoginUpgradeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to progress 0 and no failure.
            int progress = intent.getIntExtra("upgrade_progress", 0);
            boolean updateStatus = intent.getBooleanExtra("upgrade_fail", false);

            Log.d(TAG, "progress = " + progress + " updateStatus = " + updateStatus);
            // Broadcasts are ignored unless the progress dialog is showing. On failure the dialog
            // is dismissed with a toast, and the progress views below are still updated.
            if (forceUpgradeDlg != null && forceUpgradeDlg.isShowing()) {
                if (updateStatus) {
                    forceUpgradeDlg.dismiss();
                    Toast.makeText(getBaseContext(), "下载失败，请稍后重试", Toast.LENGTH_LONG).show();
                }

                pbUpgrade.setProgress(progress);
                tvUpgradeProgress.setText(progress + "%");
                // From 100 upward the status reads downloaded and the install link appears. Each
                // such broadcast sets a new click listener, replacing the previous one.
                if (progress >= 100) {
                    tvUpgradeStatus.setText(R.string.upgrade_notification_tip_downloaded);
                    tvUpgradeInstall.setVisibility(View.VISIBLE);
                    tvUpgradeInstall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            installApk();
                        }
                    });
                } else {
                    tvUpgradeStatus.setText(R.string.upgrade_notification_tip_downloading);
                }

            }
        }

        public void installApk() {
            // Installs from a fixed file named weishi.sk at the external storage root.
            File apkFile = new File(Environment.getExternalStorageDirectory() + File.separator + "weishi.sk");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Grants the installer read access to the content URI used on Android N and later.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = WSUpgradeFileProvider.getUriForFile(WSMainActivity.this, "com.valravia.weishi.upgradefileprovider", apkFile);
            } else {
                uri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    public void showUpgradeDialog(String title, String content, String positiveText) {
        // Does nothing without an update model; cancel only dismisses the dialog.
        if (appUpdateModel == null) return;
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText(positiveText)
                .negativeText(getString(R.string.cancel))
                .positiveColor(getResources().getColor(R.color.red_n))
                .negativeColor(getResources().getColor(R.color.red_n))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        showForceUpgradeDlg();
                        startToUpgrade();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void startToUpgrade() {
        // With write-storage granted the download starts at once. Otherwise a request is made and
        // the flow continues in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            startUpgradeService();
        } else {
            requestSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1001);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEventType downloadEventType) {
        // Delivered on the main thread. Only ASYNC_PLAY_POSITION is handled: its courseId and
        // position are posted with the current cookie, and other types are ignored.
        switch (downloadEventType.type) {
            case DownloadEventType.ASYNC_PLAY_POSITION:
                String courseId = downloadEventType.get("courseId");
                String currentPlayPosition = downloadEventType.get("currentPlayPosition");
                asyncPlayHistory(courseId, currentPlayPosition, CookieUtil.getCookie(getApplicationContext()));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When a React instance manager exists, the back press goes to React Native so the JS side
        // can handle it first.
        if (getReactInstanceManager() != null) {
            getReactInstanceManager().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when startUpgrade registered a receiver, since unregistering one that
        // was never registered throws.
        if (upgradeReceiver != null) {
            unregisterReceiver(upgradeReceiver);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Sends the same play-history request as LiveListPresenter.asyncPlayHistory, but both results
     * are ignored.
     */
    public void asyncPlayHistory(String courseId, String currentPlayPosition, String cookie) {
        HashMap<String, String> params = new HashMap();
        params.put("courseId", courseId);
        params.put("x", currentPlayPosition);
        WebServer.getInstance().setPlayHistory(cookie, params, new HttpCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {

            }
        });

    }
}

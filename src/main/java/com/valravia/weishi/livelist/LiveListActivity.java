/*
 * Mounts a React Native app as this screen's content and adds Android-side flows for app upgrades,
 * bridge commands sent as JSON, and download events. init registers with EventBus, mounts the
 * React view, reads the cookie extra and starts the update check. The upgrade path runs
 * checkUpdate, then checkShowUpgrade, which asks the server whether to show a window, then
 * startUpgrade. From there a forced upgrade gets a non-cancelable dialog, a progress receiver and
 * a progress dialog, while an optional upgrade gets permission and notification checks; both end
 * in startUpgradeService. appUpdateModel is the shared state that all upgrade steps read, so each
 * of them guards against it being null. Lifecycle and back-key events are forwarded to the shared
 * ReactInstanceManager.
 */
package com.valravia.weishi.livelist;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.valravia.hubble.sdk.model.AppUpdateModel;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.base.BaseActivity;
import com.valravia.weishi.download.DownloadEventType;
import com.valravia.weishi.download.WSDownLoadActivity;
import com.valravia.weishi.download.manager.WSVideoDownloadManager;
import com.valravia.weishi.model.DownloadCourseInfo;
import com.valravia.weishi.model.showUpGradeModel;
import com.valravia.weishi.network.WebServer;
import com.valravia.weishi.rn.wsLive.WSLiveModule;
import com.valravia.weishi.room.live.LiveUtil;
import com.valravia.weishi.room.playback.PlaybackUtil;
import com.valravia.weishi.upgrade.UpgradeService;
import com.valravia.weishi.upgrade.WSUpgradeFileProvider;
import com.valravia.weishi.utils.BJToast;
import com.valravia.weishi.utils.CookieUtil;
import com.valravia.weishi.utils.HttpCallbackListener;
import com.valravia.weishi.utils.StorageUtil;
import com.valravia.weishi.utils.UpgradeManager;
import com.valravia.weishi.wxLogin.WeiShiLoginActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.zenberix.livecore.context.LPConstants;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the presenter's view contract, and DefaultHardwareBackBtnHandler so React can return
 * unhandled back presses through invokeDefaultOnBackPressed.
 */
public class LiveListActivity extends BaseActivity implements LiveListContract.View, DefaultHardwareBackBtnHandler {

    /**
     * Taken from the application's ReactNativeHost in initView; the null checks in lifecycle
     * methods cover calls that arrive before it is set.
     */
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;

    private LiveListContract.Presenter presenter;
    /**
     * Cleared when the download screen returns with its refresh code.
     */
    private boolean isStartDownload;
    private String currentCourseId;
    /**
     * Null until checkUpdate succeeds; startUpgrade, showUpgradeDialog, startUpgradeService and
     * onRequestPermissionsResult all read it.
     */
    private AppUpdateModel appUpdateModel;

    /**
     * Built by showForceUpgradeDlg; the receiver touches these views only while this dialog is
     * showing.
     */
    private MaterialDialog forceUpgradeDlg;
    private ProgressBar pbUpgrade;
    private TextView tvUpgradeStatus, tvUpgradeProgress, tvUpgradeInstall;
    private LoginUpgradeReceiver upgradeReceiver;

    /**
     * Passed to the presenter when a play position is synced.
     */
    private String cookie;

    @Override
    protected void init() {
        // Paired with the unregister in onDestroy; onEvent then receives DownloadEventType posts.
        EventBus.getDefault().register(this);
        // The new presenter is not stored here; the presenter field is assigned only in
        // setPresenter.
        new LiveListPresenter(this, WSVideoDownloadManager.getInstance(getApplication(), 3));
        initView();
        initData();
        // Asynchronous; any upgrade dialog appears later, from the callbacks.
        checkUpdate();
        // Produces the base URL followed by
        // mweb/androidApp/course/?app_version=2.7.1&client_type=android.
        String url = AppConstants.getBaseUrl() + "mweb/androidApp/course/" + "?app_version=2.7.1" + "&client_type=android";
        loadUrl(url);
    }


    private void initData() {
        // Null when the launching intent carries no cookie extra.
        cookie = getIntent().getStringExtra("cookie");
    }

    private void initView() {
        // The cast requires the Application to implement ReactApplication; otherwise it throws
        // ClassCastException.
        mReactInstanceManager = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        mReactRootView = new ReactRootView(this);
        // The component name must match the one registered on the JavaScript side; no initial
        // props are passed.
        mReactRootView.startReactApplication(mReactInstanceManager, "weishi_app_rn", null);
        setContentView(mReactRootView);
    }

    private void checkUpdate() {
        UpgradeManager.getInstance().checkUpdate(this, new HttpCallbackListener<AppUpdateModel>() {

            @Override
            public void onSuccess(AppUpdateModel appUpdateModel) {
                // Stored before any dialog opens, so later steps read the same model.
                LiveListActivity.this.appUpdateModel = appUpdateModel;
                // With no update available the flow stops here and no dialog is shown.
                if (LiveListActivity.this.appUpdateModel.hasUpdate) {
                    checkShowUpgrade(appUpdateModel.newVersion);
                }
            }

            @Override
            public void onFailed(final int i, final String s) {
                // The update check answers on its network thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code and message are joined with no separator, e.g. 404 and "not found"
                        // give "code=404message=not found".
                        Toast.makeText(LiveListActivity.this, "code=" + i + "message=" + s, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        });
    }

    private void startUpgrade() {
        // Falls back to the default upgrade text when the server sends no notice.
        String notice = appUpdateModel.notice;
        if (TextUtils.isEmpty(notice)) {
            notice = getString(R.string.have_upgrade);
        }

        // The new version is appended to the label, e.g. the label followed by 3.0.0.
        String title = getString(R.string.version_upgrade) + appUpdateModel.newVersion;

        if (appUpdateModel.hasUpdate) {
            // Marks globally that the upgrade prompt has been handled; set only when an update
            // exists.
            AppConstants.hasCheckedUpgrade = true;
            if (appUpdateModel.isForce) {
                // Registered before the dialog, so broadcasts from the service can update the
                // progress dialog once the user confirms.
                registerDownReceiver();
                // Not cancelable: the user can only upgrade or exit the activity.
                new MaterialDialog.Builder(this)
                        .title(title)
                        .content(notice)
                        .cancelable(false)
                        .positiveText(getString(R.string.upgrade_confirm))
                        .negativeText(getString(R.string.exit))
                        .positiveColor(getResources().getColor(R.color.red_n))
                        .negativeColor(getResources().getColor(R.color.red_n))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // The progress dialog must be showing before the service starts,
                                // since the receiver ignores broadcasts while it is not showing.
                                showForceUpgradeDlg();
                                startUpgradeService();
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
                // Any tag other than "startNotification" means that, if notifications are off, a
                // second dialog asks the user to enable them.
                showUpgradeDialog(title, notice, "开始升级", "startUpgrade");
            }
        }
    }

    /**
     * Asks the server whether to show the upgrade window for this version, sending the stored
     * cookie as the Cookie header.
     */
    private void checkShowUpgrade(String appVersion) {
        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        headers.put("Cookie", CookieUtil.getCookie(getApplicationContext()));
        params.put("appVersion", appVersion);
        WebServer.getInstance().getIsShowUpgrade(headers, params, new HttpCallbackListener<showUpGradeModel>() {
            @Override
            public void onSuccess(showUpGradeModel showUpGradeModel) {
                // Only showWindow == 1 opens the dialog; any other value suppresses it.
                if (showUpGradeModel.showWindow == 1) {
                    startUpgrade();
                }
            }

            @Override
            public void onFailed(int i, String s) {
                // A failed query still shows the upgrade dialog.
                startUpgrade();
            }
        });
    }

    /**
     * Reused in two passes: the first, with tag "startUpgrade", may reopen itself with tag
     * "startNotification", and that second pass's confirm opens the notification settings.
     */
    public void showUpgradeDialog(String title, String content, String positiveText, String tag) {
        if (appUpdateModel == null) {
            return;
        }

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
                        // A false result ends the click here; the service is then started from
                        // onRequestPermissionsResult for request code 1001.
                        if (!requestSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1001)) {
                            return;
                        }
                        if (!NotificationManagerCompat.from(LiveListActivity.this).areNotificationsEnabled()) {
                            if (tag.equals("startNotification")) {
                                obtainNotification(LiveListActivity.this);
                            } else {
                                // Recursive call; confirming this second dialog reaches the
                                // obtainNotification branch.
                                showUpgradeDialog("", "系统检测到您没有打开通知权限", "前去设置", "startNotification");
                            }
                        } else {
                            // Permission and notifications are both available, so the download
                            // starts directly.
                            startUpgradeService();
                        }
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

    /**
     * The service receives the download URL and whether the upgrade is forced.
     */
    private void startUpgradeService() {
        if (appUpdateModel == null) {
            return;
        }

        Intent intent = new Intent(this, UpgradeService.class);
        intent.putExtra("apk_url", appUpdateModel.url);
        intent.putExtra("force_upgrade", appUpdateModel.isForce);
        startService(intent);
    }

    /**
     * Listens for the forced-upgrade action, whose broadcasts carry the download progress.
     */
    private void registerDownReceiver() {
        upgradeReceiver = new LoginUpgradeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valravia.weishi.upgrade_force");
        registerReceiver(upgradeReceiver, intentFilter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001 is the request code used for the storage permission in showUpgradeDialog; the
        // service is started with the same extras that startUpgradeService sends.
        if (requestCode == 1001 && appUpdateModel != null) {
            Intent intent = new Intent(LiveListActivity.this, UpgradeService.class);
            intent.putExtra("apk_url", appUpdateModel.url);
            intent.putExtra("force_upgrade", appUpdateModel.isForce);
            LiveListActivity.this.startService(intent);
        }
    }

    private void showForceUpgradeDlg() {
        // Built, not shown, so the progress views can be looked up before the dialog appears.
        forceUpgradeDlg = new MaterialDialog.Builder(this)
                .title("正在下载最新版本")
                .titleColor(getResources().getColor(R.color.red_n))
                .customView(R.layout.dialog_upgrade_progress, true)
                .cancelable(false)
                .build();
        // The custom view exists only after build(), so these lookups must follow it.
        View customView = forceUpgradeDlg.getCustomView();
        pbUpgrade = customView.findViewById(R.id.pb_upgrade_notification_in_app);
        tvUpgradeStatus = forceUpgradeDlg.getCustomView().findViewById(R.id.tv_upgrade_notification_tip_in_app);
        tvUpgradeProgress = forceUpgradeDlg.getCustomView().findViewById(R.id.tv_upgrade_notification_progress_in_app);
        tvUpgradeInstall = forceUpgradeDlg.getCustomView().findViewById(R.id.tv_upgrade_notification_progress_in_app_install);
        forceUpgradeDlg.show();
    }

    @Override
    public void setPresenter(LiveListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_livelist_layout;
    }

    @Override
    protected void backClick() {

    }

    protected void loadUrl(String url) {
    }

    protected void loadUrl(String url, String cookie) {
    }


    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            // Lets React pause timers and its JavaScript lifecycle along with the activity.
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            // Passes this activity as the back handler that React falls back to.
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    /**
     * Sets the cookie, then reads back the cookies for the URL; the result is true if any cookie
     * is stored there, even one set earlier.
     */
    public static boolean syncCookie(String url, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookie);
        String newCookie = cookieManager.getCookie(url);
        return !TextUtils.isEmpty(newCookie);
    }

    private class BaseWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            String dataString = getIntent().getDataString();

            if (!TextUtils.isEmpty(dataString)) {
                String[] split = dataString.split("data/");
            }
            super.onPageFinished(view, url);
        }


        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the load on any SSL error instead of proceeding.
            handler.cancel();
        }
    }

    private class BaseWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title beginning with "http", such as a URL, is replaced by a fixed app name.
            if (title.startsWith("http")) {
                LiveListActivity.this.setTitle("微师");
            } else {
                LiveListActivity.this.setTitle(title);
            }
        }
    }

    /**
     * Maps the command's "type" string to a local constant, then runs the action for it; an
     * unknown type leaves -1 and does nothing.
     */
    private void jsCall(String json) {
        final int downloadVideo = 0;
        final int myDownload = 1;
        final int playHistory = 2;
        final int playRoom = 3;
        final int showBack = 4;
        final int logout = 5;
        final int title = 6;
        int type = -1;

        JsonParser jsonParser = new JsonParser();
        // Malformed JSON throws JsonSyntaxException and a non-object throws IllegalStateException,
        // and neither is caught in this method.
        JsonObject data = jsonParser.parse(json).getAsJsonObject();
        JsonObject params = data.getAsJsonObject("params");
        String js = data.get("type").getAsString();
        switch (js) {
            case "downloadVideo":
                type = downloadVideo;
                break;
            case "myDownload":
                type = myDownload;
                break;
            // The names cross over: "liveRoom" enters a live room, while "playRoom" opens
            // playback.
            case "liveRoom":
                type = playRoom;
                break;
            case "playRoom":
                type = playHistory;
                break;
            case "showBack":
                type = showBack;
                break;
            case "logout":
                type = logout;
                break;
            case "navTitle":
                type = title;
                break;
            default:
        }
        switch (type) {
            case downloadVideo:
                // All three ids are required; a missing key makes get return null, and getAsString
                // then throws.
                String courseId = params.get("courseId").getAsString();
                String userId = params.get("userId").getAsString();
                String purchaseId = params.get("purchaseId").getAsString();
                int netType = presenter.getNetWorkType();

                // 1: wifi, 2: mobile network, 0: no network
                if (netType == 1) {
                    showLoading(getResources().getString(R.string.weishi_get_download_info));
                    // Download info is fetched into the app's save directory; the result arrives
                    // in getDownloadInfoSuccess or getDownloadInfoFailed.
                    presenter.getDownloadInfo(getApplication(), purchaseId, courseId, StorageUtil.getSaveDirector(this));
                } else if (netType == 2) {
                    // On mobile data the fetch waits for the user to confirm.
                    new MaterialDialog.Builder(this).title("当前正处于移动网络，是否确认下载").positiveText("是").negativeText("否")
                            .positiveColor(getResources().getColor(R.color.red_n))
                            .negativeColor(getResources().getColor(R.color.red_n))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    showLoading(getResources().getString(R.string.weishi_get_download_info));
                                    presenter.getDownloadInfo(getApplication(), purchaseId, courseId, StorageUtil.getSaveDirector(LiveListActivity.this));
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build().show();
                } else if (netType == 0) {
                    BJToast.showText(this, "无网络", true);
                }
                // Runs for every network type, before any confirmation from the dialog.
                AppConstants.initUserId(userId);
                break;
            case myDownload:
                Intent intent = WSDownLoadActivity.getIntent(this);
                // 1003 is matched in onActivityResult to reset the download state.
                startActivityForResult(intent, 1003);
                break;
            case playHistory:
                try {
                    // Only JsonParseException is caught and shown as a toast.
                    PlaybackUtil.entryRoom(this, params);
                } catch (JsonParseException e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            case playRoom:

                try {
                    // Entry is ignored unless the previous room has been exited; this break leaves
                    // the switch.
                    if (!WSLiveModule.isExitRoom()) {
                        break;
                    }

                    // The token is optional; when absent, null is passed to entryRoom.
                    String token = null;
                    if (params.get("token") != null) {
                        token = params.get("token").getAsString();
                        AppConstants.initToken(token);
                    }
                    if (params.get("accessToken") != null) {
                        String accessToken = params.get("accessToken").getAsString();
                        AppConstants.initAccessToken(accessToken);
                    }
                    // room_id and user are required; their absence throws before entry.
                    long roomId = params.get("room_id").getAsLong();
                    JsonObject user = params.get("user").getAsJsonObject();
                    // Defaults used when the fields are absent: -1 and false.
                    int playType = -1;
                    Boolean canSendImage = false;
                    if (params.get("playType") != null) {
                        playType = params.get("playType").getAsInt();
                    }
                    if (params.get("canSendImage") != null) {
                        canSendImage = params.get("canSendImage").getAsBoolean();
                    }

                    // Cleared before entry: the room's exit, or a failed entry, sets it again.
                    WSLiveModule.setExitRoom(false);
                    // The user model may be null if createUserModel failed to read the user
                    // object.
                    LiveUtil.entryRoom(this, playType, roomId, token, null, canSendImage, createUserModel(user));
                } catch (JsonParseException e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            case showBack:
                break;
            case logout:
                showBack("确定退出登录吗？", true);
                break;
            case title:
                setTitle(params.get("title").getAsString());
                break;
            default:
        }
    }

    /**
     * Builds a student user from user_name, user_avatar and user_number; a missing or mistyped
     * field is caught and null is returned.
     */
    private LiveSDKWithUI.LiveRoomUserModel createUserModel(JsonObject jsonObject) {
        LiveSDKWithUI.LiveRoomUserModel model = null;
        try {
            model = new LiveSDKWithUI.LiveRoomUserModel(
                    jsonObject.get("user_name").getAsString(),
                    jsonObject.get("user_avatar").getAsString(),
                    jsonObject.get("user_number").getAsString(),
                    LPConstants.LPUserType.Student);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }


    @Override
    public void onBackPressed() {
        // React decides first and calls invokeDefaultOnBackPressed if nothing handles the press.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens React's developer options and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Confirm dialog; on confirm, a logout clears the stored cookie and opens login, and the
     * activity finishes either way.
     */
    private void showBack(String title, final boolean isDeleteCookie) {
        new MaterialDialog.Builder(this).title(title).positiveText("确定").negativeText("取消")
                .positiveColor(getResources().getColor(R.color.red_n))
                .negativeColor(getResources().getColor(R.color.red_n))
                .titleColor(getResources().getColor(R.color.red_n))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (isDeleteCookie) {
                            // An empty string replaces the stored cookie, so later requests carry
                            // no session.
                            CookieUtil.setCookie(LiveListActivity.this, "");
                            Intent intent = new Intent(LiveListActivity.this, WeiShiLoginActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            }
        }).show();
    }

    @Override
    public void getDownloadInfoSuccess(DownloadCourseInfo downloadCourseInfo) {
        // Closes the loading indicator started when the download command ran.
        dismissLoading("已经加入下载队列");
    }

    @Override
    public void getDownloadInfoFailed(int code, String message) {
        dismissLoading("获取下载信息失败");
        // Any message containing "timeout" is replaced with a fixed retry text.
        if (message.contains("timeout")) {
            Toast.makeText(this, "message = " + "连接超时，请重试", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "message = " + message, Toast.LENGTH_SHORT).show();
        }
    }

    private void errorMessage(String s) {

    }

    private void startDownload() {
    }


    @Override
    public void asyncPlayHistorySuccess() {

    }

    @Override
    public void asyncPlayHistoryFailed(int errorCode, String message) {
        // Error code and message are joined with no separator, like the update error toast.
        Toast.makeText(this, "同步失败：code = " + String.valueOf(errorCode) + "message = " + message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1003 plus the refresh code resets the download flag; 1002 starts the upgrade service
        // once notifications are enabled.
        if (requestCode == 1003 && resultCode == WSDownLoadActivity.REFRESH_DOWNLOAD_STATE_CODE) {
            isStartDownload = false;
        } else if (requestCode == 1002) {
            boolean notify = NotificationManagerCompat.from(this).areNotificationsEnabled();
            if (notify) {
                startUpgradeService();
            }
        }
    }

    /**
     * Delivered on the main thread, so toasts and presenter calls run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEventType type) {
        switch (type.type) {
            case DownloadEventType.DOWN_LOAD_ADD_TASK:
                BJToast.showText(this, "已加入下载队列", true);
                break;
            case DownloadEventType.ASYNC_PLAY_POSITION:
                if (presenter != null) {
                    // Syncs the play position reported for a course, using the cookie from the
                    // launching intent.
                    presenter.asyncPlayHistory(type.get("courseId"), type.get("currentPlayPosition"), cookie);
                }
                break;
            default:
        }
    }


    /**
     * Yields e.g. "&purchaseId=42&isLowVersion=0", or an empty string if reading the event throws.
     */
    private String getCallJsParams(DownloadEventType type) {
        StringBuilder params = new StringBuilder();
        try {
            // The Object cast selects append(Object), so a missing value is written as "null".
            params.append("&purchaseId=").append((Object) type.get("purchaseId"));
            params.append("&isLowVersion=0");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return params.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery before React is torn down.
        EventBus.getDefault().unregister(this);
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
        }
        if (mReactRootView != null) {
            // Detaches the React app from this root view when the activity is destroyed.
            mReactRootView.unmountReactApplication();
        }
    }

    public class LoginUpgradeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Progress is a percentage; a broadcast without it counts as 0.
            int progress = intent.getIntExtra("upgrade_progress", 0);
            if (forceUpgradeDlg != null && forceUpgradeDlg.isShowing()) {
                pbUpgrade.setProgress(progress);
                tvUpgradeProgress.setText(progress + "%");
                // At 100 or more the install button appears, and tapping it launches the
                // installer.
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
            // The package is read from a fixed file name in the external storage root.
            File unZipPath = new File(Environment.getExternalStorageDirectory() + File.separator + "weishi.sk");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = WSUpgradeFileProvider.getUriForFile(LiveListActivity.this, "com.valravia.weishi.upgradefileprovider", unZipPath);
            } else {
                uri = Uri.fromFile(unZipPath);
            }
            // The package-archive MIME type routes the intent to the system installer.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }
}

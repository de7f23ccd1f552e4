/*
 * Exposes offline-download controls to React Native through one DownloadControl that any bridge
 * method builds from the current activity on first use and then keeps. start and pause share a
 * flag that blocks a second status change for 800 ms, so rapid repeated taps start or pause at
 * most once per window. start first asks DownloadControl.goOnDownload and falls back to
 * statDownload only when that returns false; statDownload then acts by network type. Status, list
 * and delete results go back to JS through promises, and sendEvent lets other code push string
 * events to JS.
 */
package com.valravia.weishi.rn.wsDownload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.download.WSDownLoadActivity;
import com.valravia.weishi.room.playback.PlaybackUtil;
import com.valravia.weishi.utils.BJToast;
import com.valravia.weishi.utils.DeployUtil;
import com.valravia.weishi.utils.StorageUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class WSDownloadModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    /**
     * Stays null while no activity with an application is attached, and the methods then fall back
     * to empty or false results; once built, later calls reuse it even if the activity changes.
     */
    private DownloadControl downloadControl;

    private boolean isCanChangeDLStatus = true; //是否允许改变下载状态，防止多次重复下载和暂停的操作，设置了0.8s的反应延迟

    WSDownloadModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void start(String params){
        // Gate shared with pause: a start at 0 ms clears the flag, so a pause at 500 ms returns
        // here, while one at 900 ms runs because the posted reset has fired.
        if(!isCanChangeDLStatus)
        {
            return;
        }
        isCanChangeDLStatus = false;

        //添加延迟0.8s恢复是否可改变下载状态的标志
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCanChangeDLStatus = true;
            }
        }, 800);

        if(downloadControl == null && getCurrentActivity() != null && getCurrentActivity().getApplication() != null) {
            downloadControl = new DownloadControl(getCurrentActivity().getApplication(), getCurrentActivity());
        }
        JsonObject rootJson = parseJson(params);
        // Unparseable params, a missing courseId or no control make start do nothing beyond arming
        // the 800 ms gate.
        if(downloadControl != null && params != null && rootJson != null && rootJson.get("courseId") != null){
            String courseId = rootJson.get("courseId").getAsString();
            // Exceptions from statDownload are printed and dropped, so JS gets no error back.
            if(!downloadControl.goOnDownload(courseId)){
                try {
                    statDownload(courseId);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @ReactMethod
    public void pause(final String params){
        if(!isCanChangeDLStatus)
        {
            return;
        }
        isCanChangeDLStatus = false;

        //添加延迟0.8s恢复是否可改变下载状态的标志
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCanChangeDLStatus = true;
            }
        }, 800);

        if(downloadControl == null && getCurrentActivity() != null && getCurrentActivity().getApplication() != null) {
            downloadControl = new DownloadControl(getCurrentActivity().getApplication(), getCurrentActivity());
        }
        // pauseDownload receives the raw params string, not parsed JSON, and runs on the UI
        // thread; with no current activity the pause is dropped even though the gate was armed.
        if(getCurrentActivity() != null) {
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(downloadControl != null) {
                        downloadControl.pauseDownload(params);
                    }
                }
            });
        }
    }

    @ReactMethod
    public void getStatus(String params, Promise promise){
        if(downloadControl == null && getCurrentActivity() != null && getCurrentActivity().getApplication() != null) {
            downloadControl = new DownloadControl(getCurrentActivity().getApplication(), getCurrentActivity());
        }
        // JS receives whatever getAllDownloadState returns; without a control it gets the string
        // "[]", an empty JSON array.
        if(downloadControl != null) {
            promise.resolve(downloadControl.getAllDownloadState());
        } else {
            promise.resolve("[]");
        }

    }

    @ReactMethod
    public void toDownloadPage(){
        WSDownLoadActivity.start(getCurrentActivity(), null);
    }

    @ReactMethod
    public void playDownloadFile(String params){
        if(downloadControl == null && getCurrentActivity() != null && getCurrentActivity().getApplication() != null) {
            downloadControl = new DownloadControl(getCurrentActivity().getApplication(), getCurrentActivity());
        }
        JsonObject json = parseJson(params);

        // Each getAs call below only throws when a required field is missing or has the wrong
        // type, and the values are discarded; a null json from parseJson also lands in the catch,
        // so bad input shows the toast instead of reaching offlinePlay.
        try {
            // 校验必需参数，缺失或类型不符时抛出异常
            json.get("videoPath").getAsString();
            json.get("signalPath").getAsString();
            json.get("playType").getAsInt();
            json.get("courseId").getAsString();
            // classId is optional: it is skipped when absent or JSON null, because JsonNull turns
            // into the text "null".
            if(json.get("classId") != null && !TextUtils.equals("null", json.get("classId") + "")) {
                json.get("classId").getAsString();
            }
            json.get("userName").getAsString();
            // partnerId is optional too, but when present it must be readable as a string.
            if(json.get("partnerId") != null){
                json.get("partnerId").getAsString();
            }
            PlaybackUtil.offlinePlay(getCurrentActivity(), json);
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getCurrentActivity(), "播放参数错误，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    @ReactMethod
    public void getVideoList(String userId, Promise promise){
        // Runs before the list is read, so an empty stored user id is replaced by the one JS
        // sends.
        checkIsLogin(userId);
        if(downloadControl == null && getCurrentActivity() != null && getCurrentActivity().getApplication() != null) {
            downloadControl = new DownloadControl(getCurrentActivity().getApplication(), getCurrentActivity());
        }

        if(downloadControl!=null){
            promise.resolve(downloadControl.getAllOfflineCourse(userId));
        }else {
            promise.resolve("[]");
        }



    }

    @ReactMethod
    public void deleteVideo(String courseId , Promise promise){
        if(downloadControl == null && getCurrentActivity() != null && getCurrentActivity().getApplication() != null) {
            downloadControl = new DownloadControl(getCurrentActivity().getApplication(), getCurrentActivity());
        }
        // JS gets false when no control can be built; otherwise the result of deleteOfflineCourse.
        if(downloadControl == null) {
            promise.resolve(false);
            return;
        }
        promise.resolve(downloadControl.deleteOfflineCourse(courseId));
    }




    @Override
    public String getName() {
        return "WSDownloadModule";
    }


    /**
     * Static, so any holder of a ReactContext can emit; JS listens on the device event emitter
     * under eventName and receives params as a plain string.
     */
    public static void sendEvent(ReactContext reactContext,
                                 String eventName,
                                 String params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }


    /**
     * Returns null for unparseable text or for a JSON value that is not an object, so callers must
     * check for null.
     */
    private JsonObject parseJson(String params){
        try {
            return new JsonParser().parse(params).getAsJsonObject();
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    private void statDownload(String courseId){
        if(downloadControl == null && getCurrentActivity() != null && getCurrentActivity().getApplication() != null) {
            downloadControl = new DownloadControl(getCurrentActivity().getApplication(), getCurrentActivity());
        }
        int netWorkType = downloadControl.getNetWorkType();
        // Without an activity no loading view, dialog or toast can be shown, so nothing happens.
        if (getCurrentActivity() == null) {
            return;
        }
        // 1: wifi, 2: 移动网络, 0: 无网络
        if (netWorkType == 1) {
            // On Wi-Fi the download info request starts at once, with a loading message, saving
            // into the directory from StorageUtil.
            downloadControl.showLoading(reactContext.getResources().getString(R.string.weishi_get_download_info));
            downloadControl.getDownloadInfo(getCurrentActivity(), courseId, StorageUtil.getSaveDirector(getCurrentActivity()));
        } else if (netWorkType == 2) {
            // On mobile data the same two calls run only after the user taps the positive button;
            // the callback checks downloadControl again and reads the current activity at tap
            // time.
            new MaterialDialog.Builder(getCurrentActivity())
                    .title("当前正处于移动网络，是否确认下载")
                    .positiveText("是").negativeText("否")
                    .positiveColor(reactContext.getResources().getColor(R.color.red_n))
                    .negativeColor(reactContext.getResources().getColor(R.color.red_n))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                if(downloadControl != null) {
                                    downloadControl.showLoading(reactContext.getResources().getString(R.string.weishi_get_download_info));
                                    downloadControl.getDownloadInfo(getCurrentActivity(), courseId, StorageUtil.getSaveDirector(getCurrentActivity()));
                                }
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build().show();
        } else if (netWorkType == 0) {
            // No network only shows a toast; a type other than 0, 1 or 2 does nothing.
            BJToast.showText(getCurrentActivity(), "无网络", true);
        }
    }


    private void checkIsLogin(String userId){
        // The id is overwritten only when AppConstants.userId is non-null and empty and an
        // activity exists; a null or non-empty id is left alone. It is saved through DeployUtil
        // first and then copied into AppConstants.
        if(AppConstants.userId!=null&&AppConstants.userId.equals("")&&getCurrentActivity()!=null){
            DeployUtil.saveUserId(getCurrentActivity(),userId);

            AppConstants.userId = userId;
        }

    }



}

/*
 * Starts the application process and hosts React Native. onCreate reads the stored consent flag.
 * Once the user has agreed, processes other than the main one return before any setup. Otherwise
 * it loads two native libraries and runs initSDK, which sets up the deploy environment, crash
 * reporting, GrowingIO, the WeChat API, the channel, SoLoader and the React Native host. Hubble
 * statistics start only with consent, and then come skins, the file logger, an upgrade report and
 * the hidden-API dialog suppression. The deploy type set in initDeploy is shared state that the
 * logger and the React Native host read later, so initDeploy has to run first.
 */
package com.valravia.weishi;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.baijiahulian.common.cache.sp.SharePreferenceUtil;
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.valravia.weishi.network.WebServer;
import com.valravia.weishi.rn.preference.RNDefaultPreferencePackage;
import com.valravia.weishi.rn.wsCache.WSCachePackage;
import com.valravia.weishi.rn.wsCaptcha.WSCommonPackage;
import com.valravia.weishi.rn.wsDownload.WSDownloadPackage;
import com.valravia.weishi.rn.wsLive.WSLivePackage;
import com.valravia.weishi.rn.wsLogin.WSLoginPackage;
import com.valravia.weishi.rn.wsPay.WSPayPackage;
import com.valravia.weishi.utils.ChannelUtils;
import com.valravia.weishi.utils.DeployUtil;
import com.valravia.weishi.utils.HttpCallbackListener;
import com.valravia.weishi.utils.HubbleUtils;
import com.valravia.weishi.weixin.WXOperation;
import com.valravia.weishi.weixin.WXOperationImpl;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.growingio.android.plugin.rn.GrowingIOPackage;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.microsoft.codepush.react.CodePush;
import com.tencent.bugly.crashreport.CrashReport;
import com.theweflex.react.WeChatPackage;
import com.zenberix.log.DeployType;
import com.zenberix.log.ZenbeRixFileLogger;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class App extends Application implements ReactApplication {
    public final static String APP_TAG = "WeiShi";
    /**
     * Assigned as the first step after super.onCreate, and null before that.
     */
    private static App instance;
    /**
     * Created in initDeploy. initChannel uses it, so initDeploy must run before initChannel.
     */
    SharePreferenceUtil sp;

    private ReactNativeHost reactNativeHost;
    private WXOperation wxOperation;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferences prefs = getPreferences();
        // Only the stored string "1" counts as agreement. A missing key reads as "", which means
        // not agreed.
        Boolean agreed = prefs.getString("user_agreement_status", "").equals("1");

        // The process-name check applies only after agreement. Before that, every process runs the
        // full setup. If getAppName finds no matching pid, it returns null, the names differ, and
        // setup is skipped.
        if (agreed && !TextUtils.equals(getPackageName(), getAppName(android.os.Process.myPid()))) {
            return;
        }
        // The two libraries are loaded in this order, before any SDK setup.
        System.loadLibrary("c++_shared");
        System.loadLibrary("NorsaroRoom");

        initSDK(agreed);
        // Statistics start only after the user has agreed, and after initDeploy (in initSDK) has set the deploy type
        // they read, as when the user agrees.
        if (agreed) {
           initHubble();
        }
        initOthers();
        disableAPIDialog();
    }

    public void initSDK(boolean agreed) {
        // Runs first because it creates sp and sets the deploy type that later steps read.
        initDeploy();
        initGrowingIO(agreed);
        initWX();
        initChannel();
        // React Native needs SoLoader initialised before its native code loads, so this comes
        // before the instance manager is created.
        SoLoader.init(this, false);
        initRNRes();
        // The first call creates the instance manager, so reactNativeHost must already exist. The
        // host's package list and bundle path are read when the manager is built.
        getReactNativeHost().getReactInstanceManager();


    }

    /**
     * 获取指定pid的app进程名
     */
    private String getAppName(int pID) {
        // Walks the running processes and returns the name of the first one whose pid matches, or
        // null when none does.
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();

        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return processName;
    }

    /**
     * 9.0以上的弹框
     */
    private void disableAPIDialog() {
        // API 28 is the first level that shows hidden-API warnings. The reflection marks
        // ActivityThread's warning as already shown, and any failure is printed and ignored.
        if (Build.VERSION.SDK_INT < 28) return;
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //非首次进入进行更新
    private void checkFirstIn() {
        // The default " " never equals "2.7.1", so a first launch also sends the report. For
        // example, a stored "2.7.0" triggers upGradeCommit with appVersion 2.7.1, then stores
        // 2.7.1 so later launches skip it. The value is stored whatever the request's outcome.
        if (!SharedPreferencesUtil.getInstance().getString(getApplicationContext(), "old_version_name", " ").equals("2.7.1")) {
            Map<String, String> header = new HashMap<>();
            Map<String, String> param = new HashMap<>();
            param.put("appVersion", "2.7.1");
            WebServer.getInstance().upGradeCommit(header, param, new HttpCallbackListener<String>() {
                @Override
                public void onSuccess(String obj) {

                }

                @Override
                public void onFailed(int errorCode, String msg) {

                }
            });
            SharedPreferencesUtil.getInstance().putData(getApplicationContext(), "old_version_name", "2.7.1");
        }
    }

    private void initBugly(String deploy) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setAppVersion("2.7.1");
        // Only "RELEASE" selects the release id. Any other deploy string, including "BETA",
        // selects the debug id.
        if (deploy.equals("RELEASE")) {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_RELEASE_APP_ID", false, strategy);
        } else {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_DEBUG_APP_ID", false, strategy);
        }
    }

    private void initHubble() {
        HubbleUtils.initHubbleStatistic(getApplicationContext());
    }


    private void initDeploy() {
        sp = new SharePreferenceUtil(this, "APP_CONSTANT");
        // An unset DEPLOY means production: product deploy type, the production player environment
        // and release crash reporting. PLAYER_ENV is set only in this branch.
        if (TextUtils.isEmpty(sp.getStringValue("DEPLOY", ""))) {
            DeployUtil.initDeployType(AppConstants.DeployType.Product);
            PlayerConstants.PLAYER_ENV = PlayerEnv.PROD;
            initBugly("RELEASE");
        } else {
            String deploy = sp.getStringValue("DEPLOY", "");
            // An unrecognised value such as "STAGE" leaves the deploy type untouched but still
            // reaches initBugly, which picks the debug id.
            switch (deploy) {
                case "BETA":
                    DeployUtil.initDeployType(AppConstants.DeployType.Beta);
                    break;
                case "DEBUG":
                    DeployUtil.initDeployType(AppConstants.DeployType.Test);
                    break;
                case "RELEASE":
                    DeployUtil.initDeployType(AppConstants.DeployType.Product);
                    break;
            }
            initBugly(sp.getStringValue("DEPLOY", ""));
        }
        // An empty string is stored when no user id is saved.
        AppConstants.userId = sp.getStringValue("USER_ID", "");
    }

    private void initOthers() {
        initSkin();
        ZenbeRixFileLogger.getInstance().init(this, "123", "333");
        // Test maps to TEST and Beta maps to BETA. Every other deploy type, including an unset
        // one, maps to PROD.
        ZenbeRixFileLogger.getInstance().setEnvironment(DeployUtil.getDeployType() == AppConstants.DeployType.Test ? DeployType.TEST
                : DeployUtil.getDeployType() == AppConstants.DeployType.Beta ? DeployType.BETA : DeployType.PROD);
        checkFirstIn();
    }


    private void initRNRes() {
        reactNativeHost = new ReactNativeHost(this) {
            @Override
            public boolean getUseDeveloperSupport() {
                // Developer support is on only in the Test deploy type, which needs initDeploy to
                // have run.
                return DeployUtil.getDeployType() == AppConstants.DeployType.Test;
            }

            @Override
            protected List<ReactPackage> getPackages() {
                // Starts from the autolinked packages and appends the app's own native modules and
                // the other libraries.
                List<ReactPackage> packages = new PackageList(this).getPackages();
                packages.add(new WSDownloadPackage());
                packages.add(new WSLivePackage());
                packages.add(new WSLoginPackage());
                packages.add(new WSCachePackage());
                packages.add(new WSCommonPackage());
                packages.add(new WSPayPackage());
                packages.add(new RNDefaultPreferencePackage());
                // The CodePush deployment key comes from string resources, and the server URL
                // comes from AppConstants.
                packages.add(new CodePush(getResources().getString(R.string.CodePushDeploymentKey), getApplicationContext(), false,
                        AppConstants.getCodePushBaseUrl()));
                packages.add(new WeChatPackage());
                packages.add(new GrowingIOPackage());
                return packages;
            }

            @Override
            protected String getJSBundleFile() {
                getUseDeveloperSupport();
                // CodePush returns the path of the latest installed update, or falls back to the
                // bundled main.jsbundle asset.
                return CodePush.getJSBundleFile("main.jsbundle");
            }

            @Override
            protected String getJSMainModuleName() {
                return "index";
            }
        };
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    private void initSkin() {
        SkinManager.getInstance().init(getApplicationContext());
    }

    private void initWX() {
        wxOperation = WXOperationImpl.getInstance();
        wxOperation.createWXApi(getApplicationContext());
    }

    private void initChannel() {
        if (TextUtils.isEmpty(sp.getStringValue("CHANNEL", ""))) {
            // The channel is written only once. Later launches keep the first stored value even if
            // ChannelUtils would return another.
            sp.putString("CHANNEL", ChannelUtils.getChannel(this));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, makes classes in secondary dex files loadable during
        // setup.
        MultiDex.install(base);
    }

    private SharedPreferences getPreferences() {
        final Context context = getApplicationContext();
        // packageName + "_preferences" is the file Android uses for default shared preferences, so
        // this reads the same store as PreferenceManager's defaults.
        final String name = context.getPackageName() + "_preferences";
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void initGrowingIO(boolean isAgreed) {
        Configuration configuration = new Configuration();
        // Without consent, data collection and Android ID use are turned off. Clipboard reading is
        // off in both cases.
        if (!isAgreed) {
            configuration.disableDataCollect();
            configuration.setAndroidIdEnable(false);
        }
        configuration.setReadClipBoardEnable(false);
        configuration.trackAllFragments()
                .setChannel("weishi");
        // GrowingIO is started on every launch that reaches initSDK. Consent only changes the
        // configuration passed in.
        GrowingIO.startWithConfiguration(this, configuration);

    }


}

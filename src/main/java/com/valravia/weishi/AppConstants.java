package com.valravia.weishi;

import android.text.TextUtils;

import com.valravia.weishi.utils.DeployUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide values of the app: the signed-in user and its tokens, launch parameters handed in
 * from outside (WeChat), and the hosts of the deploy type that DeployUtil holds. The Test type,
 * stored as "DEBUG", talks to a server on this machine.
 */
public class AppConstants {

    public enum DeployType {
        Test("DEBUG"), Beta("BETA"), Product("RELEASE");

        private final String deployType;

        DeployType(String deployType) {
            this.deployType = deployType;
        }

        /**
         * The value stored under "DEPLOY" for this type.
         */
        public String getDeployType() {
            return deployType;
        }
    }

    /**
     * The delete mode of the download lists: off, all selected, or the selection of all undone.
     */
    public enum DownLoadDeleteState {
        CANCEL, DELETE_ALL, DELETE_ALL_CANCEL
    }

    public static String userId = "";
    public static String token = "";
    public static String accessToken = "";
    public static boolean hasCheckedUpgrade = false;

    private static final Map<String, String> launchParams = new HashMap<>();

    public static void initUserId(String id) {
        userId = id;
    }

    public static void initToken(String newToken) {
        token = newToken;
    }

    public static void initAccessToken(String newAccessToken) {
        accessToken = newAccessToken;
    }

    /**
     * Keeps a launch parameter for the JS side. A pair without a key is refused.
     */
    public static synchronized boolean setLaunchParams(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        launchParams.put(key, value);
        return true;
    }

    /**
     * Null when nothing was stored under the key.
     */
    public static synchronized String getLaunchParams(String key) {
        return launchParams.get(key);
    }

    /**
     * The web host of the current deploy type, ending in "/".
     */
    public static String getBaseUrl() {
        switch (DeployUtil.getDeployType()) {
            case Test:
                return "http://127.0.0.1:8080/";
            case Beta:
                return "https://beta-m.app.example/";
            default:
                return "https://m.app.example/";
        }
    }

    public static String getBaseApiUrl() {
        return getBaseUrl() + "m/api/";
    }

    /**
     * The live room's web pages (iframes) are served by the web host.
     */
    public static String getIframeBaseUrl() {
        return getBaseUrl();
    }

    /**
     * The server that CodePush asks for JS bundle updates.
     */
    public static String getCodePushBaseUrl() {
        switch (DeployUtil.getDeployType()) {
            case Test:
                return "http://127.0.0.1:8080/codepush/";
            case Beta:
                return "https://beta-codepush.app.example/";
            default:
                return "https://codepush.app.example/";
        }
    }
}

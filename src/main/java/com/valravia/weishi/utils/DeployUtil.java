/*
 * Holds the app's deploy environment and translates it into the live-room SDK's deploy type, the
 * playback SDK's environment and a web endpoint. getDeployType returns the in-memory deployType
 * field, and setDeployType also persists the type to the "APP_CONSTANT" preferences.
 * getDeployEndPoint reads only the persisted value, so it can disagree with the field after
 * initDeployType, which sets just the field. The same preference file also stores the user id.
 */
package com.valravia.weishi.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baijiahulian.common.cache.sp.SharePreferenceUtil;
import com.baijiahulian.common.permission.AppPermissions;
import com.valravia.weishi.AppConstants;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeployUtil {

    /**
     * Shared by every caller; it stays Product until initDeployType or setDeployType changes it.
     */
    public static AppConstants.DeployType deployType = AppConstants.DeployType.Product;

    /**
     * uuid and imei are per-instance values filled in by getDeviceInfo.
     */
    private String uuid = "";

    private String imei = "";

    @SuppressLint("MissingPermission")
    private void getDeviceInfo(final Activity activity) {
        if (AppPermissions.newPermissions(activity).isGranted(Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice = tm.getDeviceId();
            imei = tmDevice;
            if (!TextUtils.isEmpty(tmDevice)) {
                try {
                    uuid = UUID.nameUUIDFromBytes(tmDevice.getBytes("UTF-8")).toString();
                } catch (UnsupportedEncodingException e) {
                    // uuid keeps its previous value
                }
            } else {
                uuid = UUID.randomUUID().toString();
            }
        } else {
            uuid = UUID.randomUUID().toString();
        }
    }


    public static LPConstants.LPDeployType getLiveRoomDeployType() {
        LPConstants.LPDeployType deployType = null;
        // Test and Beta map to their live SDK counterparts; Product and any other value map to
        // Product.
        switch (DeployUtil.getDeployType()) {
            case Test:
                deployType = LPConstants.LPDeployType.Test;
                break;
            case Beta:
                deployType = LPConstants.LPDeployType.Beta;
                break;
            case Product:
                deployType = LPConstants.LPDeployType.Product;
                break;
            default:
                deployType = LPConstants.LPDeployType.Product;
                break;
        }
        return deployType;
    }

    public static PlayerEnv getPlaybackDeployType() {
        PlayerEnv playerEnv = null;
        // Same mapping for the playback player: Test to TEST, Beta to BETA, everything else to
        // PROD.
        switch (DeployUtil.getDeployType()) {
            case Test:
                playerEnv = PlayerEnv.TEST;
                break;
            case Beta:
                playerEnv = PlayerEnv.BETA;
                break;
            case Product:
                playerEnv = PlayerEnv.PROD;
                break;
            default:
                playerEnv = PlayerEnv.PROD;
        }
        return playerEnv;
    }

    public static String getDeployEndPoint(Context context) {
        SharePreferenceUtil preferenceUtil = new SharePreferenceUtil(context, "APP_CONSTANT");
        // The stored string is compared with each type's getDeployType value; an empty or unknown
        // value falls through to the production URL.
        String deploy = preferenceUtil.getStringValue("DEPLOY", "");
        if (deploy.equals(AppConstants.DeployType.Test.getDeployType())) {
            return "https://test-m.weishi100.com/";
        } else if (deploy.equals(AppConstants.DeployType.Beta.getDeployType())) {
            return "https://beta-m.weishi100.com/";
        } else {
            return "https://m.weishi100.com/";
        }
    }

    public static AppConstants.DeployType getDeployType() {
        return deployType;
    }

    public static void initDeployType(AppConstants.DeployType type) {
        deployType = type;
    }

    public static void setDeployType(Context context, AppConstants.DeployType type) {
        // The field is set first, then the stored name is written and read back. "" and "RELEASE"
        // give Product, "DEBUG" gives Test and "BETA" gives Beta. Any other name keeps the type
        // that was just assigned.
        deployType = type;
        SharePreferenceUtil preferenceUtil = new SharePreferenceUtil(context, "APP_CONSTANT");
        preferenceUtil.putString("DEPLOY", type.getDeployType());
        String deployTypeName = preferenceUtil.getStringValue("DEPLOY", "");
        switch (deployTypeName) {
            case "":
                deployType = AppConstants.DeployType.Product;
                break;
            case "DEBUG":
                deployType = AppConstants.DeployType.Test;
                break;
            case "BETA":
                deployType = AppConstants.DeployType.Beta;
                break;
            case "RELEASE":
                deployType = AppConstants.DeployType.Product;
                break;
            default:
                break;
        }
    }

    public static void saveUserId(Context context, String userId) {
        SharePreferenceUtil preferenceUtil = new SharePreferenceUtil(context, "APP_CONSTANT");
        preferenceUtil.putString("USER_ID", userId);
        // AppConstants also gets the id, so its in-memory copy matches the stored one.
        AppConstants.initUserId(userId);
    }

    public static String getUserId(Context context) {
        SharePreferenceUtil preferenceUtil = new SharePreferenceUtil(context, "APP_CONSTANT");
        // Returns an empty string when no id has been saved.
        return preferenceUtil.getStringValue("USER_ID", "");
    }

}

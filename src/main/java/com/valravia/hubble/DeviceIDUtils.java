/*
 * Finds or makes a stable device identifier and an OAID, and keeps copies in three places: the
 * private SharedPreferences file, the SPHelper store and hidden files at the root of external
 * storage. Readers try these layers in a fixed order, and a hit in a later layer is copied back
 * into the earlier ones. The did is "bjhl" plus the first non-empty source among the OAID, the
 * IMEI, the Android ID and a persisted random UUID. The OAID comes from the MdidSdkHelper
 * callback, so getDidAndOaid reports its result through a listener rather than a return value.
 */
package com.valravia.hubble;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valravia.hubble.listener.IDListener;
import com.valravia.hubble.listener.OAIDListener;
import com.valravia.hubble.provider.SPHelper;
import com.valravia.hubble.utils.CrashReporter;
import com.valravia.hubble.utils.Logger;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.UUID;

class DeviceIDUtils {

    /**
     * Keys in the one private preferences file that holds every cached value.
     */
    static final String PREFS_FILE = "hubble_device_id.xml";
    static final String PREFS_DEVICE_ID = "device_id";
    static final String PREFS_UUID = "uuid";
    static final String PREFS_DID = "self_id";
    static final String PREFS_ANDROID_ID = "android_id";
    static final String PREFS_OAID = "oaid";

    /**
     * File names at the external storage root; the leading dot hides them from ordinary listings.
     */
    static final String DID = ".bjhlselfid";
    static final String ANDROIDId = ".bjhlandroidid";
    static final String OAID = ".bjhloaid";

    /**
     * Constant names must match the platform permission suffix exactly, because checkPermission
     * builds the permission string from toString().
     */
    private enum permission {
        WRITE_EXTERNAL_STORAGE,
        READ_EXTERNAL_STORAGE,
        READ_PHONE_STATE
    }

    /**
     * Lookup order is SharedPreferences, then SPHelper, then the SD file, then the system setting.
     * Any exception is reported and ends the search, returning whatever aid holds at that point.
     */
    static String getAndroidId(Context context) {
        String aid = "";
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String aidFileName = ANDROIDId;
            //SharedPreferences
            aid = prefs.getString(PREFS_ANDROID_ID, "");
            Logger.d("从sp得到的aid:" + aid);
            if (!TextUtils.isEmpty(aid)) {
                // saveToSD never overwrites an existing file, so this only fills the file in when
                // it is missing.
                saveToSD(context, aid, aidFileName);
                return aid;
            }
            //ContentProvider
            SPHelper.init(context);
            aid = SPHelper.getString(PREFS_ANDROID_ID, "");
            Logger.d("内容提供者得到的aid:" + aid);
            if (!TextUtils.isEmpty(aid)) {
                // Back-fills the local prefs so the next call is answered by the first check.
                prefs.edit().putString(PREFS_ANDROID_ID, aid).apply();
                saveToSD(context, aid, aidFileName);
                return aid;
            }
            //SD卡
            aid = recoverFromSD(context, aidFileName);
            if (!TextUtils.isEmpty(aid)) {
                Logger.d("从sd卡得到的aid:" + aid);
                prefs.edit().putString(PREFS_ANDROID_ID, aid).apply();
                return aid;
            }
            //自己生成
            aid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            prefs.edit().putString(PREFS_ANDROID_ID, aid).apply();
            Logger.d("自己生成aid:" + aid);
            saveToSD(context, aid, aidFileName);
        } catch (Throwable exp) {
            exp.printStackTrace();
            CrashReporter.postCatchedException(exp);
        }
        return aid;
    }

    static String getOaidFromSP(Context context) {
        if (context != null)
            return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(PREFS_OAID, "");
        return "";
    }

    /**
     * A non-empty result is copied into local prefs and the SD file. An empty result is returned
     * without writing anything.
     */
    static String getOaidFromContentProvider(Context context) {
        SPHelper.init(context);
        String oaid = SPHelper.getString(PREFS_OAID, "");
        Logger.d("内容提供者得到的Oaid:" + oaid);
        if (!TextUtils.isEmpty(oaid)) {
            context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().putString(PREFS_OAID, oaid).apply();
            saveToSD(context, oaid, OAID);
        }
        return oaid;
    }

    /**
     * Returns "" when read permission is missing or the read fails, and null when the file does
     * not exist.
     */
    static String getOaidFromSD(Context context) {
        return recoverFromSD(context, OAID);
    }

    static String getDidWithoutOaid(Context context) {
        return createDid(context, null);
    }

    /**
     * Source priority: oaid, then IMEI, then Android ID, then UUID. Example: with an empty oaid,
     * no IMEI and an Android ID of "x", the result is "bjhlx". The UUID branch always yields a
     * non-empty value.
     */
    private static String createDid(Context context, String oaid) {
        String uuid = "";
        if (!TextUtils.isEmpty(oaid)) {
            uuid = oaid;
            Logger.d("did采用oaid生成");
        } else {
            uuid = getImei(context);
            if (!TextUtils.isEmpty(uuid)) {
                Logger.d("did采用imei生成");
            } else {
                uuid = getAndroidId(context);
                if (!TextUtils.isEmpty(uuid)) {
                    Logger.d("did采用aid生成");
                } else {
                    uuid = getUUIDStr(context);
                    Logger.d("did采用uuid生成");
                }
            }
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return generateDid(prefs, context, uuid);
    }

    /**
     * The did is built inside the OAID callback, so it falls back to the IMEI and the later
     * sources whenever the SDK reports no OAID.
     */
    static void getDidAndOaid(final Context context, final IDListener listener) {
        getOaidFromSDK(context, new OAIDListener() {
            @Override
            public void onResult(boolean isSupport, String oaid) {
                String did = createDid(context, oaid);
                if (listener != null) {
                    listener.onResult(did, oaid, isSupport);
                }
            }
        });
    }

    /**
     * listener is invoked without a null check, so callers must pass one. Depending on the return
     * code, the result is delivered either right away or later through OnSupport.
     */
    static void getOaidFromSDK(final Context context, final OAIDListener listener) {
        try {
            int errCode = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier supplier) {
                    // A missing supplier is reported as unsupported with an empty OAID.
                    if (supplier == null) {
                        listener.onResult(false, "");
                        return;
                    }
                    String oaid = supplier.getOAID();
                    if (!TextUtils.isEmpty(oaid)) {
                        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().putString(PREFS_OAID, oaid).apply();
                        Logger.d("自己生成oaid:" + oaid);
                        saveToSD(context, oaid, OAID);
                        listener.onResult(true, oaid);
                    } else {
                        Logger.d("自己生成oaid为空:" + oaid);
                        listener.onResult(false, "");
                    }
                }
            });
            // These return codes report failure immediately. The remaining codes log and leave the
            // result to the OnSupport callback.
            if (errCode == 1008612) {
                Logger.d("获取OAID：不支持的设备");
                listener.onResult(false, "");
            } else if (errCode == 1008613) {
                Logger.d("获取OAID：加载配置文件出错");
                listener.onResult(false, "");
            } else if (errCode == 1008611) {
                Logger.d("获取OAID：不支持的设备厂商");
                listener.onResult(false, "");
            } else if (errCode == 1008614) {
                Logger.d("获取OAID：获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
            } else if (errCode == 1008615) {
                listener.onResult(false, "");
                Logger.d("获取OAID：反射调用出错");
            } else {
                Logger.d("获取OAID：获取成功，等待回调");
            }
        } catch (Throwable exp) {
            exp.printStackTrace();
            CrashReporter.postCatchedException(exp);
            listener.onResult(false, "");
        }
    }

    static String getDidFromSP(Context context) {
        if (context != null)
            return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(PREFS_DID, "");
        return "";
    }

    /**
     * Same back-fill pattern as the OAID lookup: a hit in SPHelper is copied into prefs and the SD
     * file.
     */
    static String getDidFromContentProvider(Context context) {
        SPHelper.init(context);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String did = SPHelper.getString(PREFS_DID, "");
        if (!TextUtils.isEmpty(did)) {
            prefs.edit().putString(PREFS_DID, did).apply();
            saveToSD(context, did, DID);
        }
        return did;
    }

    static String getDidFromSD(Context context) {
        return recoverFromSD(context, DID);
    }

    /**
     * Builds the did by prefixing "bjhl" to uuid, e.g. "abc" becomes "bjhlabc". It always
     * overwrites PREFS_DID in prefs, but the SD copy keeps the first did ever written.
     */
    private static String generateDid(SharedPreferences prefs, Context context, String uuid) {
        String did = "bjhl" + uuid;
        prefs.edit().putString(PREFS_DID, did).apply();
        Logger.d("自己生成did:" + did);
        saveToSD(context, did, DID);
        return did;
    }

    /**
     * Skips the OAID and IMEI and derives the did from the Android ID alone. An empty aid gives
     * just "bjhl".
     */
    static String createDidByAid(Context context) {
        String str_aid = getAndroidId(context);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return generateDid(prefs, context, str_aid);
    }

    /**
     * The UUID is created once and persisted, so later calls return the same value.
     */
    static String getUUIDStr(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String uuid;
        try {
            uuid = prefs.getString(PREFS_UUID, null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                prefs.edit().putString(PREFS_UUID, uuid).apply();
            }
        } catch (Throwable exp) {
            exp.printStackTrace();
            CrashReporter.postCatchedException(exp);
            // This fallback UUID is not stored, so each failing call returns a different value.
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    /**
     * Skips empty content and missing write permission. Existing files are left untouched, which
     * makes the first written value permanent across reinstalls.
     */
    static void saveToSD(Context context, String content, String fileName) {
        if (TextUtils.isEmpty(content))
            return;
        if (!checkPermission(context, permission.WRITE_EXTERNAL_STORAGE))
            return;
        OutputStreamWriter stream = null;
        try {
            File fileDir = Environment.getExternalStorageDirectory();
            String path = fileDir.getAbsolutePath();
            File file = new File(path, fileName);
            // The early return still runs the finally block, where closeQuietly receives a null
            // stream.
            if (!file.exists()) {
                file.createNewFile();
            } else {
                return;
            }
            stream = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
            stream.write(content);
            stream.flush();
            Logger.d("写入sd卡的文件" + fileName + "成功");
        } catch (Throwable exp) {
            exp.printStackTrace();
            CrashReporter.postCatchedException(exp);
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Any exception from close is swallowed. A null argument throws inside the try and is
     * swallowed too, so callers may pass a stream that was never opened.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception ignore) {
        }
    }

    /**
     * Reads the whole file as text in 100-char chunks. It returns "" on missing permission or
     * error, and null when the file is absent.
     */
    private static String recoverFromSD(Context context, String fileName) {
        if (!checkPermission(context, permission.READ_EXTERNAL_STORAGE))
            return "";
        FileReader reader = null;
        try {
            File fileDir = Environment.getExternalStorageDirectory();
            String path = fileDir.getAbsolutePath();
            File file = new File(path, fileName);
            if (!file.exists())
                return null;
            reader = new FileReader(file);
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[100];
            int len;
            while ((len = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, len);
            }
            Logger.d("读取sd卡的文件" + fileName + "成功");
            return sb.toString();
        } catch (Throwable exp) {
            exp.printStackTrace();
            CrashReporter.postCatchedException(exp);
            return "";
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Example: WRITE_EXTERNAL_STORAGE becomes "android.permission.WRITE_EXTERNAL_STORAGE". The
     * check covers the calling process or this app.
     */
    private static boolean checkPermission(Context context, permission pm) {
        return context.checkCallingOrSelfPermission("android.permission."
                + pm.toString()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A cached IMEI is returned on any API level. The phone is queried only when the cache is
     * empty, READ_PHONE_STATE is granted and the device runs below Android Q.
     */
    static String getImei(Context context) {
        String imei = "";
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            imei = prefs.getString(PREFS_DEVICE_ID, "");
            if (TextUtils.isEmpty(imei)
                    && checkPermission(context, permission.READ_PHONE_STATE)
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
                // Only a non-empty IMEI is cached, so a later call can try again.
                if (!TextUtils.isEmpty(imei)) {
                    prefs.edit().putString(PREFS_DEVICE_ID, imei).apply();
                }
            }
        } catch (Throwable exp) {
            exp.printStackTrace();
            CrashReporter.postCatchedException(exp);
        }
        return imei;
    }

    /**
     * Unlike createDid, this skips the OAID and Android ID: it returns the IMEI if present,
     * otherwise the persisted UUID.
     */
    static String getDeviceId(Context context) {
        String deviceId = getImei(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getUUIDStr(context);
        }
        return deviceId;
    }

}

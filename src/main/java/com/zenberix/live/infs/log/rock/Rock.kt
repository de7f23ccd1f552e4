/*
 * Sets up one shared toggle client, then lets callers set the user and read named toggles either
 * synchronously or asynchronously. initRock must run first. It builds the client from three
 * inputs: the app label folded into a short key, a version read from manifest metadata by play
 * type, and a device id kept in private preferences. The app name, the version and the preferences
 * handle are cached in fields once found. Every later call goes through rockClient, and any
 * exception, a missing client included, is printed and swallowed.
 */
package com.zenberix.live.infs.log.rock

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Log
import com.ixtavan.rock.RockBuilder
import com.ixtavan.rock.RockClient
import com.ixtavan.rock.http.RockEnv
import com.ixtavan.rock.http.pojo.Toggle

object Rock {

    private const val SP_NAME = "sp_bj_video_player"
    private const val SP_KEY_UUID = "sp_key_uuid"
    /**
     * Flag key marking that an id has already been written; getUUID reads the stored id only when
     * this is true.
     */
    private const val SP_KEY_HAS_UUID = "sp_key_has_uuid"
    private const val KEY_ROCK = "wenzaizhibo"

    /**
     * Null until initRock succeeds; the public methods dereference it with !!, so calls made
     * before then throw inside their try blocks and do nothing else.
     */
    private var rockClient: RockClient? = null
    private var sp: SharedPreferences? = null

    /**
     * Cached results of getVersion and getAppName; version stays null, and is looked up again,
     * when playType is neither "1" nor "2".
     */
    private var version: String? = null
    private var appName: String? = null

    /**
     * 初始化rock
     *
     * @param application 要传application
     * @param userId      用户id，可以为空
     * @param playType    1 直播，2 点播：发送时会在自定义参数中设置此参数
     * @param type        设置rock环境，2 为正式环境，其余为测试环境
     */
    fun initRock(
        application: Application,
        userId: String?,
        playType: String?,
        type: Int
    ) {
        val params: MutableMap<String, String?> = HashMap()
        val appName: String? = getAppName(application)
        // Custom params sent with the client: the mapped app key and the play type as text.
        params["custom_type"] = appName
        params["play_type"] = playType.toString()
        try {
            val builder = RockBuilder()
                .setNamespace(KEY_ROCK)
                .setAppVersion(getVersion(application, playType))
                .setDeviceId(getUUID(application))
                .setUserId(userId)
                .setParams(params)
                .setEnv(if (type == 2) RockEnv.PROD else RockEnv.BETA)
            // This second getUUID call reads back the id the first call stored, because a
            // preference edit applied with apply is visible in memory at once.
            Log.d("rock", "initRock: " + getUUID(application))
            rockClient = RockClient.newInstance(application, builder)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 用户ID
     *
     * @param userId
     */
    fun setUserId(userId: String) {
        try {
            // Before a successful initRock this throws on the null client and only prints the
            // trace.
            rockClient!!.setUserId(userId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 异步获取开关
     *
     * @param toggleName
     * @param callback
     */
    fun getAsyncToggle(toggleName: RockToggleName, callback: SimpleToggleCallBack) {
        try {
            rockClient!!.getToggleAsync(toggleName.mValue, callback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 同步获取开关
     *
     * @param toggleName
     * @return
     */
    fun getSyncToggle(toggleName: RockToggleName): Toggle? {
        // Stays null when the client is missing or getToggle throws, so callers must handle a null
        // toggle.
        var toggle: Toggle? = null
        try {
            toggle = rockClient!!.getToggle(toggleName.mValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return toggle
    }

    /**
     * @param playType 1 直播版本，2 点播版本
     */
    private fun getVersion(context: Context, playType: String?): String? {
        // Only the first non-null lookup is kept; later calls skip the package manager and ignore
        // playType, so a first call with "1" followed by one with "2" still returns the "1"
        // version.
        if (version == null) {
            try {
                // "1" and "2" read two different metadata keys from the application info; any
                // other value, null included, yields null.
                version = when (playType) {
                    "1" -> {
                        context
                            .packageManager
                            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                            .metaData["BJHLWZZBLivePlayerCoreVersion"].toString()
                    }
                    "2" -> {
                        context
                            .packageManager
                            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                            .metaData["BJHLWZZBVideoPlayerCoreVersion"].toString()
                    }
                    else -> null
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }

        Log.d("rock", "getVersion: " + version)
        return version
    }

    /**
     * 获取应用名称
     *
     * @param context
     * @return
     */
    private fun getAppName(context: Context): String? {
        // True only on the call that loads the label, so the mapping below runs once and later
        // calls return the already mapped cached name.
        var listenName = false
        if (appName == null) {
            try {
                val packageManager = context.packageManager
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                appName = packageInfo.applicationInfo.loadLabel(packageManager).toString()
                listenName = true
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        if (listenName) {
            // Known application labels are folded into one of two short keys; any other label
            // passes through unchanged.
            when (appName) {
                "高途学院" -> {
                    appName = "haoke"
                }
                "高途财经" -> {
                    appName = "haoke"
                }
                "问仔直播(Debug)" -> {
                    appName = "gaotu"
                }
                "WzzbPlaybackUI" -> {
                    appName = "gaotu"
                }
                "高途课堂" -> {
                    appName = "gaotu"
                }
                "LiveInfrastructure" -> {
                    appName = "gaotu"
                }
                else -> {
                }
            }
        }
        Log.d("rock", "getVersionName: " + appName)
        return appName
    }

    /**
     * 创建和获取uuid
     *
     * @param context
     * @return
     */
    private fun getUUID(context: Context?): String? {
        // The preferences handle is created once; with no handle yet and a null context the method
        // returns an empty id and stores nothing.
        if (sp == null) {
            if (context == null) {
                return ""
            }
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        }
        // Once the flag is set the stored id is returned, so a device keeps the same id across
        // launches.
        return if (sp!!.getBoolean(SP_KEY_HAS_UUID, false)) {
            sp!!.getString(SP_KEY_UUID, "")
        } else {
            // First call on this device: a fresh id and the flag are written together in one
            // apply.
            val uuid = generateUUID()
            val editor = sp!!.edit()
            editor.putString(SP_KEY_UUID, uuid)
            editor.putBoolean(SP_KEY_HAS_UUID, true)
            editor.apply()
            Log.d("rock", "getUUID: $uuid")
            uuid
        }
    }

    /**
     * 生成UUID
     *
     * @return
     */
    private fun generateUUID(): String {
        // Seven seed groups joined as 8-4-4-4-12 hex digits, giving a 36-character id shaped like
        // a UUID.
        val id = java.lang.String.format(
                "%s-%s-%s-%s-%s",
                seed() + seed(),
                seed(),
                seed(),
                seed(),
                seed() + seed() + seed()
        )
        return id
    }

    /**
     * 种子：4 位十六进制随机串
     *
     * @return
     */
    private fun seed(): String {
        // (1 + random) * 65536 lies in [65536, 131072), whose hex form is always five digits
        // starting with 1; for example random 0.5 gives 98304, which is 0x18000.
        val substring = Integer.toHexString(((1 + Math.random()) * 65536).toInt())
        // Dropping the leading 1 leaves exactly four hex digits with leading zeros kept, so
        // 0x18000 yields "8000".
        return substring.substring(1)
    }
}

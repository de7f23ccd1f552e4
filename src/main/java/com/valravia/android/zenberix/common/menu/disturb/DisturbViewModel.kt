/*
 * Manages the do-not-disturb switch. The on/off state is persisted in shared preferences and
 * cached in isDisturbOpen. On JELLY_BEAN_MR2 and later it is combined with the allow flag of
 * NotificationService. Turning it on requires this app to be an enabled notification listener;
 * otherwise a guide dialog offers the system's access settings. set should run first to load the
 * saved state.
 */
package com.valravia.android.zenberix.common.menu.disturb

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils

import androidx.lifecycle.ViewModel

import com.baijiahulian.live.ui.flow.utils.ext.adjustSystemUiVisibility
import com.valravia.android.zenberix.common.support.permission.PermissionGuideDialog
import com.valravia.android.zenberix.common.support.tracker.Tracker4Flow
import com.valravia.android.zenberix_basesdk.R
import com.valravia.android.zenberix_basesdk.service.NotificationService
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.growingio.android.sdk.autoburry.VdsAgent

open class DisturbViewModel : ViewModel() {
    /**
     * Becomes true once the user accepts the guide dialog, even if the settings screen could not
     * be opened, because that failure is only logged.
     */
    private var isToSetting = false
    /**
     * Cached copy of the saved status, loaded by set and updated by refreshDNDStatusAndCallBack.
     */
    private var isDisturbOpen = false

    /**
     * Loads the saved status and toggles the listener service. It sets the allow flag of
     * NotificationService only when the status is on and listener access is granted, and it never
     * clears that flag.
     */
    fun set(context: Context) {
        isDisturbOpen = getDisturbStatus(context)
        restartNotificationListenerService(context)
        if (isDisturbOpen && isNotificationListenersEnabled(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                NotificationService.setIsAllowNotification(true)
            }
        }
    }

    /**
     * On JELLY_BEAN_MR2 and later, both the service flag and the cached status must be true. Below
     * that version, only the cached status counts.
     */
    fun isAllow(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            NotificationService.isAllowNotification and isDisturbOpen
        } else {
            isDisturbOpen
        }
    }

    /**
     * Turning on without listener access saves nothing and changes no state; it only shows the
     * guide dialog.
     */
    fun performChangeDisturbMode(context: Context, isOpen: Boolean) {
        if (isOpen) {
            if (isNotificationListenersEnabled(context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    NotificationService.setIsAllowNotification(true)
                }
                UIToastUtil.showToast(context, "免打扰已开启")

                refreshDNDStatusAndCallBack(true, context)
                /**
                 * 埋点：开启免打扰，行为
                 */
                Tracker4Flow.clickDND(true)
            } else {
                val instance = PermissionGuideDialog.getInstance(context)
                instance.window?.adjustSystemUiVisibility()
                val dialog = instance.title(context.resources
                        .getString(R.string.live_permission_guide_title))
                        .content(context.resources.getString(R.string.live_permission_guide_content,
                                context.getString(R.string.app_name)))
                        .setAlertListener(object : PermissionGuideDialog.AlertListener {
                            override fun cancel() {
                            }

                            override fun ok() {
                                goToNotificationAccessSetting(context)
                                isToSetting = true
                            }
                        })
                dialog.show()
                VdsAgent.showDialog(dialog)
            }
        } else {
            // Turning off needs no permission: the flag is cleared, the off state saved and the
            // change tracked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                NotificationService.setIsAllowNotification(false)
            }
            UIToastUtil.showToast(context, "免打扰已关闭")
            refreshDNDStatusAndCallBack(false, context)
            /**
             * 埋点：关闭免打扰，行为
             */
            Tracker4Flow.clickDND(false)
        }

    }

    /**
     * Disables and then re-enables the NotificationService component without killing the app. Both
     * calls are skipped if there is no package manager.
     */
    private fun restartNotificationListenerService(context: Context) {
        val packageManager = context.packageManager
        packageManager?.setComponentEnabledSetting(ComponentName(context, NotificationService::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        packageManager?.setComponentEnabledSetting(ComponentName(context, NotificationService::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
    }

    /**
     * 判断开始， 是否已被允许
     */
    private fun isNotificationListenersEnabled(context: Context?): Boolean {
        if (context == null) {
            return false
        }

        val pkgName = context.packageName
        // The secure setting lists enabled listeners as flattened component names joined by ':'. A
        // matching package name alone counts as access, whatever the class, and entries that fail
        // to parse are skipped.
        val flat = Settings.Secure.getString(context.contentResolver,
                "enabled_notification_listeners")
        if (!TextUtils.isEmpty(flat)) {
            val names = flat.split(":").toTypedArray()
            for (i in names.indices) {
                val cn = ComponentName.unflattenFromString(names[i])
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.packageName)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Saves the status first and then updates the cache, so isAllow and a later set agree.
     */
    private fun refreshDNDStatusAndCallBack(isOpen: Boolean, context: Context) {
        saveDisturbStatus(context, isOpen)
        isDisturbOpen = isOpen
    }

    private fun goToNotificationAccessSetting(context: Context) {
        try {
            context.startActivity(Intent(
                    "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

    }

    private fun saveDisturbStatus(context: Context, isOpen: Boolean) {
        // Uses the same key as getDisturbStatus. A status that was never saved reads as false, so
        // do-not-disturb starts off.
        SharedPreferencesUtil.getInstance().putData(context,
            "com.callaria.superclass.setting.disturbStatus",
            isOpen)
    }

    private fun getDisturbStatus(context: Context): Boolean {
        return SharedPreferencesUtil.getInstance().getBoolean(context,
                "com.callaria.superclass.setting.disturbStatus", false)
    }
}

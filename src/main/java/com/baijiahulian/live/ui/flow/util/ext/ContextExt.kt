/*
 * Kotlin extensions on Context for starting activities, managing fragments, finding views, reading
 * colors and showing toasts. The fragment helpers act only when the receiver is a
 * FragmentActivity; otherwise they do nothing, return null or log a warning through LiveLog. Each
 * helper opens a transaction, applies one add, replace, show or remove, and commits with
 * commitAllowingStateLoss. That commit works after state is saved, but the change may be lost on
 * restore.
 */
package com.baijiahulian.live.ui.flow.util.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.valravia.android.zenberix.common.support.tracker.LiveLog
import com.valravia.android.zenberix_basesdk.util.UIToastUtil

/**
 * Log tag used by every LiveLog call in this file.
 */
const val TAG = "ContextExt"

/**
 * 非Activity的Context需添加NEW_TASK标记
 */
fun Context.startActivity(cls: Class<*>) {
    val intent = Intent(this, cls)
    // A non-Activity Context such as an Application must set FLAG_ACTIVITY_NEW_TASK to start an
    // activity, and Android throws otherwise.
    if (this !is Activity) {
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }
    this.startActivity(intent)
}

fun Context.addFragment(fragment: Fragment, containerId: Int, tag: String) {
    if (this is FragmentActivity) {
        val transaction = this.supportFragmentManager
                .beginTransaction()
        transaction.add(containerId, fragment, tag)
        transaction.commitAllowingStateLoss()
    }
}

fun Context.addDialogFragment(fragment: Fragment, tag: String) {
    if (this is FragmentActivity) {
        LiveLog.record(TAG, "addDialogFragment $tag fragment")
        val transaction = this.supportFragmentManager
                .beginTransaction()
        // Added with no container id, so the fragment gets no view slot, and a DialogFragment
        // shows its own window.
        transaction.add(fragment, tag)
        transaction.commitAllowingStateLoss()
    } else {
        LiveLog.recordWarn(TAG, "addDialogFragment $tag fragment error,because context is not instance of FragmentActivity")
    }
}

fun Context.addOrReplaceFragment(fragment: Fragment, containerId: Int, tag: String) {
    if (this is FragmentActivity) {
        LiveLog.record(TAG, "addOrReplaceFragment $tag fragment")
        val transaction = this.supportFragmentManager
                .beginTransaction()
        // replace removes every fragment now in containerId before adding this one, so on an empty
        // container it acts like add.
        transaction.replace(containerId, fragment, tag)
        transaction.commitAllowingStateLoss()
    } else {
        LiveLog.recordWarn(TAG, "addOrReplaceFragment $tag fragment error,because context is not instance of FragmentActivity")
    }
}

fun Context.showDialogFragment(fragment: DialogFragment, tag: String) {
    if (this is FragmentActivity) {
        LiveLog.record(TAG, "showDialogFragment $tag fragment")
        // Exceptions from the transaction or from addDialogFragment are logged by their message
        // and not rethrown.
        try {
            // An added fragment is shown instead of added, so this call never adds the same
            // fragment twice.
            if (fragment.isAdded) {
                val transaction = this.supportFragmentManager
                    .beginTransaction()
                transaction.show(fragment)
                transaction.commitAllowingStateLoss()
            } else {
                addDialogFragment(fragment, tag)
            }
        }catch (e: Exception){
            LiveLog.recordWarn(TAG, e.message)
        }
    } else {
        LiveLog.recordWarn(TAG, "showDialogFragment $tag fragment error,because context is not instance of FragmentActivity")
    }
}

fun Context.findFragment(tag: String): Fragment? {
    return if (this is FragmentActivity) supportFragmentManager.findFragmentByTag(tag) else null
}

fun Context.removeFragment(tag: String) {
    if (this is FragmentActivity) {
        LiveLog.record(TAG, "remove $tag fragment")
        // A transaction is begun even when no fragment has the tag, but it is committed only if
        // one is found.
        val fragment = findFragment(tag)
        val transaction = this.supportFragmentManager
                .beginTransaction()
        fragment?.let { transaction.remove(it).commitAllowingStateLoss() }
    } else {
        LiveLog.recordWarn(TAG, "remove $tag fragment error ,because context is not instance of FragmentActivity")
    }
}

/**
 * A null fragment or a non-FragmentActivity receiver makes this a no-op, and no warning is logged.
 */
fun Context.removeFragment(fragment: Fragment?) {
    if (this is FragmentActivity) {
        val transaction = this.supportFragmentManager
                .beginTransaction()
        fragment?.let { transaction.remove(it).commitAllowingStateLoss() }
    }
}

fun Context.showFragment(fragment: Fragment) {
    if (this is FragmentActivity) {
        val transaction = this.supportFragmentManager
                .beginTransaction()
        transaction.show(fragment)
        transaction.commitAllowingStateLoss()
    }
}

fun Context.replaceFragment(containerId: Int, fragment: Fragment, tag: String) {
    if (this is FragmentActivity) {
        val transaction = this.supportFragmentManager
                .beginTransaction()
        transaction.replace(containerId, fragment, tag)
        transaction.commitAllowingStateLoss()
    }
}

fun <T : View> Context.findViewById(id: Int): T? {
    // Returns null both for a non-Activity Context and when the Activity has no view with this id.
    return (this as? Activity)?.findViewById(id)
}

fun Context.finish() {
    (this as? Activity)?.let {
        it.finish()
    }
}

fun Context.getIntent(): Intent? {
    return (this as? Activity)?.intent
}

/**
 * 获得安全的色彩，安全指它一定不为null
 */
fun Context.getSafeColor(id: Int): Int {
    // With a null theme the color is resolved without theme attributes, and a missing id throws
    // Resources.NotFoundException.
    return ResourcesCompat.getColor(resources, id, null)
}

/**
 * 弹出Toast
 */
fun Context.toast(strId: Int) {
    UIToastUtil.showToast(this, strId)
}

fun Context.toastCenter(strId: Int) {
    // The string is resolved here and passed to the String overload of showToast, while
    // toast(strId) passes the id itself.
    UIToastUtil.showToast(this, this.getString(strId))
}

fun Context.toastCenter(str: String) {
    UIToastUtil.showToast(this, str)
}

/*
 * OK-button action for the login-conflict dialog; calls the view's exit listener only if one is
 * set.
 */
package com.baijiahulian.live.ui.newlive

import kotlin.Unit

internal class LoginConflictOkCallback(private val consumer: LoginConflictConsumer) : () -> Unit {
    override fun invoke() {
        consumer.view.loginConflictExitListener?.invoke()
    }
}

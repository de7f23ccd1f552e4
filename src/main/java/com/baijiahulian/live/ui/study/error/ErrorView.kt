/*
 * Provides the study-room error layout to BaseView; it binds no widgets and does nothing when the
 * live room initialises.
 */
package com.baijiahulian.live.ui.study.error

import android.content.Context
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.study.base.BaseView

class ErrorView(context: Context) : BaseView(context) {

    override fun getLayoutId(): Int = R.layout.layout_study_error_view

    override fun initViews() {
    }

    override fun onLiveRoomInit() {
    }

}

/*
 * Wraps the eye-care view as a playback component: the view is built when the component view is
 * created, and only afterwards does view initialization ask it to open or show its notice.
 */
package com.zenberix.playback.flow.component

import android.content.Context
import android.view.View
import com.valravia.android.zenberix.common.menu.eye.LiveEyeCareView
import com.zenberix.playback.ui.component.BaseComponent
import com.zenberix.playback.ui.component.ComponentKey

class EyeCareComponent(context: Context) : BaseComponent(context) {
    /**
     * Assigned in onCreateComponentView; onInitView reads it and would throw if run before that.
     */
    private lateinit var mLiveEyeCareView: LiveEyeCareView

    override fun getKey(): ComponentKey {
        return ComponentKey.EYE_CARE_COMPONENT
    }

    override fun onCreateComponentView(context: Context): View {
        mLiveEyeCareView = LiveEyeCareView(getContext())
        return mLiveEyeCareView
    }

    override fun onInitView() {
        mLiveEyeCareView.openOrShowNotice()
    }
}

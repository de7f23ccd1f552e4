/*
 * Gives interactive content a full-size FrameLayout with a read-only reference, and empties it
 * when a seek-bar drag ends.
 */
package com.zenberix.playback.flow.component

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.callaria.superclass.live.flow.event.FlowComponentEventKey
import com.zenberix.playback.ui.component.BaseComponent
import com.zenberix.playback.ui.component.ComponentKey

/**
 * @description: 互动组件容器
 */

class InteractiveComponent(context: Context) : BaseComponent(context) {
    /**
     * Created in onCreateComponentView; callers can add children but cannot replace the frame.
     */
    lateinit var container: FrameLayout
        private set


    override fun getKey(): ComponentKey {
        return ComponentKey.INTERACTIVE_COMPONENT
    }

    override fun onInitView() {

    }

    override fun onCreateComponentView(context: Context): View {
        container = FrameLayout(getContext())
        // -1 is MATCH_PARENT for both width and height.
        container.layoutParams = ViewGroup.LayoutParams(-1, -1)
        return container
    }

    override fun onComponentEvent(eventCode: Int, bundle: Bundle?) {
        // The parent's handling runs first; after that, releasing the seek bar drops every
        // interactive child view.
        super.onComponentEvent(eventCode, bundle)
        if (eventCode == FlowComponentEventKey.FLOW_SEEK_BAR_STOP_TRACKING_TOUCH) {
            if (container.childCount > 0) {
                container.removeAllViews()
            }
        }
    }
}

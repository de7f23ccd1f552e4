/*
 * A two-step guide overlay: tapping the next-step text hides the first tip container and shows the
 * second, and tapping the known text hides the whole view. Touches on the overlay are consumed so
 * they do not reach views behind it.
 */
package com.baijiahulian.live.ui.teamwork.guide

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.teamwork.base.BaseView

/**
 * 引导view
 */
class GuideView : BaseView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    companion object {
        const val spKey = "guide_view_show"
    }

    private lateinit var guideTipContainer1: ConstraintLayout
    private lateinit var guideTipContainer2: ConstraintLayout

    private lateinit var guideNextStepTV: AppCompatTextView
    private lateinit var guideKnownTV: AppCompatTextView

    override fun getLayoutId(): Int = R.layout.layout_avatar_live_room_guide_view

    override fun initViews() {
        guideTipContainer1 = findViewById(R.id.avatar_live_room_guid_container_1)
        guideTipContainer2 = findViewById(R.id.avatar_live_room_guid_container_2)

        guideNextStepTV = findViewById(R.id.avatar_live_room_guide_next_step)

        // Only swaps visibility, so repeated taps leave the same state; there is no way back to
        // the first tip.
        guideNextStepTV.setOnClickListener {
            // 切换tip页面
            guideTipContainer1.visibility = GONE
            guideTipContainer2.visibility = VISIBLE
        }

        guideKnownTV = findViewById(R.id.avatar_live_room_guide_known)
        // Hides this view itself; nothing here records that the guide was seen.
        guideKnownTV.setOnClickListener {
            // 关闭引导
            visibility = GONE
        }
    }

    override fun release() {

    }

    override fun onLiveRoomInit() {
    }

    /**
     * Returning true for every event, including null, stops touches from passing through while the
     * overlay is visible.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }
}

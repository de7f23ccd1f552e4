/*
 * Bottom control bar for playback. It inflates its layout into itself, looks up the child views
 * once in init, and forwards taps on play, speed, mark, screenshot and chat to a single
 * ActionListener. The barrage button cycles its own status, and the toolbar caches the new status
 * name before passing it on. The host pushes state back through playSpeed, updateVideoTime,
 * updatePlayStatus and setChatVis. Taps made before setActionListener is called reach no listener.
 */
package com.zenberix.playback.flow.toolbar

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.baijiahulian.live.ui.flow.utils.ext.getVideoTimeFormat
import com.valravia.android.zenberix.common.discuss.barrage.BarrageImageView
import com.valravia.android.zenberix.common.discuss.barrage.BarrageStatus
import com.zenberix.playback.flow.speed.PlaySpeed
import com.zenberix.playback.flow.widget.FlowSeekBar
import com.zenberix.playback.ui.R

class PlaybackBottomToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface ActionListener {
        fun onPlayAction(isPlayAction: Boolean)
        fun onSpeedAction()
        fun onBarrageChanged(enumName: String)
        fun onScreenshotAction()
        fun onMarkAction()
        fun onChatAction()
    }

    private var mChatViewExpanded = false

    /**
     * Assigning the same speed is ignored; any other speed refreshes the label. The initial value
     * is written to tvPlaySpeed in init because the setter does not run for the initializer.
     */
    var playSpeed = PlaySpeed.default
        set(value) {
            if (value == field) return
            field = value
            tvPlaySpeed.text = value.descriptionStr
        }

    /**
     * Last barrage status name seen, seeded from the button in init and refreshed on each change.
     */
    private var mBarrageStatusName: String = ""

    private val mIvBarrageControl: BarrageImageView

    private val mFlowBottomToolChat: ImageView

    private var actionListener: ActionListener? = null

    private val seekBar: FlowSeekBar
    private val tvVideoTime: TextView
    private val tvPlaySpeed: TextView
    private val ivPlayStatus: ImageView

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            this.background = ContextCompat.getDrawable(context, R.drawable.flow_bg_bottom_tool_bar)
        // Children must be inflated before the findViewById calls below; otherwise those calls
        // return null and the non-null fields fail.
        inflate(context, R.layout.layout_flow_playback_bottom_tool_bar, this)

        mIvBarrageControl = findViewById(R.id.flow_bottom_tool_barrage_control)
        seekBar = findViewById(R.id.flow_bottom_tool_seekbar)
        tvVideoTime = findViewById(R.id.flow_bottom_tool_tv_duration)
        tvPlaySpeed = findViewById<TextView>(R.id.flow_bottom_tool_speed).apply {
            text = playSpeed.descriptionStr
        }
        ivPlayStatus = findViewById(R.id.flow_bottom_tool_play)
        mFlowBottomToolChat = findViewById(R.id.flow_bottom_tool_chat)

        mBarrageStatusName = mIvBarrageControl.barrageStatus.name

        initListener()
    }

    private fun initListener() {
        ivPlayStatus.setOnClickListener {
            // Selected state means paused; report the state before the toggle
            val isPaused = it.isSelected
            it.isSelected = isPaused.not()
            actionListener?.onPlayAction(isPaused)
        }
        tvPlaySpeed.setOnClickListener { actionListener?.onSpeedAction() }

        findViewById<ImageView>(R.id.flow_bottom_tool_mark).setOnClickListener { actionListener?.onMarkAction() }
        findViewById<ImageView>(R.id.flow_bottom_tool_screenshot).setOnClickListener { actionListener?.onScreenshotAction() }
        mFlowBottomToolChat.setOnClickListener { actionListener?.onChatAction() }

        // A tap only asks the button to change status, and the toolbar learns the result through
        // the changed listener below.
        mIvBarrageControl.setOnClickListener { mIvBarrageControl.changeBarrageStatus() }
        mIvBarrageControl.setOnBarrageChangedListener { barrangeStatusName ->
            mBarrageStatusName = barrangeStatusName
            actionListener?.onBarrageChanged(barrangeStatusName)
        }
    }

    fun setChatVis(chatVis: Boolean?) {
        // A null flag is treated like false.
        mFlowBottomToolChat.setImageResource(if (true == chatVis) R.drawable.flow_icon_tool_chat else R.drawable.flow_icon_tool_chat_on)
    }

    fun updateVideoTime(currentPos: Int, duration: Int) {
        val currentTime = currentPos.getVideoTimeFormat()
        val duration = duration.getVideoTimeFormat()
        // Both times are formatted by getVideoTimeFormat and filled into a two-argument string
        // template.
        tvVideoTime.text = context.getString(R.string.flow_playback_video_time_template, currentTime, duration)
    }

    fun updatePlayStatus(isPlaying: Boolean) {
        // Playing clears the button's selection and paused sets it, matching the click handler,
        // but no listener callback is fired.
        ivPlayStatus.isSelected = isPlaying.not()
    }

    fun getBarrageStatus(): BarrageStatus {
        return mIvBarrageControl.barrageStatus
    }

    fun setAllBarrage() {
        mIvBarrageControl.setAllBarrage()
    }

    fun getSeekBar() = seekBar

    fun setActionListener(actionListener: ActionListener) {
        this.actionListener = actionListener
    }

    fun setChatViewExpanded(chatViewExpanded: Boolean) {
        mChatViewExpanded = chatViewExpanded
    }
}

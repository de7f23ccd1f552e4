/*
 * Shows a floating preview while the user holds the seek bar: a Glide-loaded thumbnail and a
 * current/total time line with the current time coloured. The two public entry points set either a
 * plain video style or a marker style that adds the tag badge and a delete control. Both then call
 * one routine that makes the view visible and fills in the image and time. In marker style,
 * tapping the thumbnail or the delete area runs the caller's callback and hides the view.
 */
package com.zenberix.playback.flow.widget

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.baijiahulian.live.ui.flow.utils.ext.getVideoTimeFormat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zenberix.playback.ui.R

/**
 *
 * desc: 视频播放时按住seek bar显示预览 视图
 */

class PlaybackPreviewView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    //视频预览缩略图
    private val ivVideoPreview: ImageView
    //删除打点，按钮
    private val ivDeleteTagIcon: ImageView
    //删除打点的上方区域
    private val btnDeleteTag: View
    //打点视图
    private val tvMyTagBadge: TextView
    //打点标签
    private val ivPlayTag: ImageView
    //视频时间
    private val tvVideoTime: TextView

    init {
        inflate(context, R.layout.layout_flow_playback_preview, this)

        ivVideoPreview = findViewById(R.id.iv_flow_controller_component_preview)
        ivDeleteTagIcon = findViewById(R.id.iv_flow_del_tag)
        btnDeleteTag = findViewById(R.id.flow_delete_tag)
        tvMyTagBadge = findViewById(R.id.tv_flow_my_tag_badge)
        ivPlayTag = findViewById(R.id.iv_flow_play_tag)
        tvVideoTime = findViewById(R.id.tv_flow_controller_component_time_preview)
    }

    /**
     * 设置打点状态
     */
    private fun setMarkPointStyle() {
        ivDeleteTagIcon.visibility = View.VISIBLE
        btnDeleteTag.visibility = View.VISIBLE
        tvMyTagBadge.visibility = View.VISIBLE
        ivPlayTag.visibility = View.VISIBLE
    }


    /**
     * 设置对未打点状态
     */
    private fun setVideoPreviewStyle() {
        ivDeleteTagIcon.visibility = View.GONE
        btnDeleteTag.visibility = View.GONE
        tvMyTagBadge.visibility = View.GONE
        ivPlayTag.visibility = View.GONE
    }


    /**
     * 设置预览图像，时间， 信息
     */
    private fun showPreviewInternal(url: String, currentPos: Int, duration: Int) {
        // Each show call sets the view visible here, which undoes any earlier dismiss.
        visibility = View.VISIBLE
        Glide.with(context)
            .load(url)
            .apply(RequestOptions.placeholderOf(R.drawable.loading_image))
            .into(ivVideoPreview)

        val videoPlayTimeFormat = currentPos.getVideoTimeFormat()
        //设置视频播放时间文字 颜色
        val foregroundColorSpan =
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorFF3741))
        val spannableString = SpannableString(
            context.getString(
                R.string.flow_playback_video_time_template, videoPlayTimeFormat, duration.getVideoTimeFormat()
            )
        )
        // Only the first videoPlayTimeFormat.length characters get the colour, which covers the
        // current time only when the string template puts it first.
        spannableString.setSpan(foregroundColorSpan, 0, videoPlayTimeFormat.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tvVideoTime.text = spannableString
    }

    fun showMarkPointPreviewWithAction(
        url: String,
        currentPos: Int,
        duration: Int,
        playMarkPoint: (Int) -> Unit,
        deleteMarkPoint: () -> Unit
    ) {
        setMarkPointStyle()
        ivVideoPreview.setOnClickListener {
            // currentPos is captured when the preview is shown, so the callback receives the
            // position that was previewed.
            playMarkPoint(currentPos)
            dismiss()
        }
        btnDeleteTag.setOnClickListener {
            deleteMarkPoint()
            dismiss()
        }
        showPreviewInternal(url, currentPos, duration)
    }

    fun showVideoPreview(url: String, currentPos: Int, duration: Int) {
        setVideoPreviewStyle()
        // isClickable is cleared after removing the listener because View.setOnClickListener marks
        // the view clickable even for null. The delete listener stays set, but its area is hidden
        // in this style.
        ivVideoPreview.setOnClickListener(null)
        ivVideoPreview.isClickable = false
        showPreviewInternal(url, currentPos, duration)
    }

    fun dismiss() {
        visibility = View.GONE
    }
}
